package com.eldelin.fuugo.core.subscription;

import com.eldelin.fuugo.catalog.media.ContentItem;

/**
 * Results arrive through the callback, so an implementation may answer later rather than inside
 * the call.
 */
public interface AgeVerifier
{
	/**
	 * Check a content item against what we already know about the user
	 * @param item content item to be checked
	 * @param callback method to be called upon result
	 */
	public void checkAge(ContentItem item, AgeVerificationCallback callback);

	/**
	 * Check a content item against what we already know about the user
	 * @param item content item to be checked
	 * @param callback method to be called upon result
	 * @param mode 0 for default behavior
	 */
	public void checkAgeWithIndex(ContentItem item, int mode, AgeVerificationCallback callback);

	/**
	 * Check if provided pin matches with the user's pin code
	 * @param item content item the pin is entered for
	 * @param pin is pin code to be verified
	 * @param mode verification mode
	 * @return True if pin is correct, false if not
	 */
    public boolean checkPin(ContentItem item, String pin, int mode);


    /**
	 * Checks if we've enabled age verification
	 * @return True if age verification is enabled for the user, False if not
	 */
	public boolean isAgeVerificationEnabled();
}
