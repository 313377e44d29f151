/*
 * Reporter using index 1 that logs its creation and, on attach, loads or creates the stored
 * session id.
 */
package com.syletra.events;

import android.content.Context;

import com.b.a.player.Logger;

public class UserDefinedEvents extends PluginBase{
	private Logger log = Logger.create("STLZ." + getClass().getSimpleName() + ":");

  public UserDefinedEvents() {
	  log.info("New STLZ User Defined Event"); 
	  messageMaker.setIndex(1);
  }
  
  @Override
  public void attach(Context context){
    super.attach(context);
    initSessionId();
  }
}
