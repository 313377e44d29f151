/*
 * Parses fetched content into a HomeScreen and prepares the screen after a successful parse.
 */
package com.eldelin.fuugo.e.a.homescreen;

public interface HomeScreenHandler {

	public void prepare(HomeScreen homeScreen);
	
	public boolean parseContent(HomeScreen homeScreen, String content);
	
	@Deprecated
	public boolean isEnabled();
	
}
