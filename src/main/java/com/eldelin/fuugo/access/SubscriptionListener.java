/*
 * Callback that receives the new SubscriptionStatus when an authorization outcome changes.
 */
package com.eldelin.fuugo.access;

public interface SubscriptionListener {
  void onStatusChanged(SubscriptionStatus status);
}
