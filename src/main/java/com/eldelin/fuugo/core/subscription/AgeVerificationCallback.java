/*
 * Carries the SubscriptionStatus an age check ends with, through onResult.
 */
package com.eldelin.fuugo.core.subscription;

import com.eldelin.fuugo.access.SubscriptionStatus;

public interface AgeVerificationCallback
{
   void onResult(SubscriptionStatus subscriptionStatus);
}
