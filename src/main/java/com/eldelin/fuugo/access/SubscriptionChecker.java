/*
 * Callback contract: authorize an object, reporting outcomes to a SubscriptionListener.
 */
package com.eldelin.fuugo.access;

public interface SubscriptionChecker {

  void authorize(Object object, SubscriptionListener listener);
}
