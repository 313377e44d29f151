/*
 * Outcomes an authorization check can report: errors, free or subscribed access, age verification
 * results, geo blocking and required app updates.
 */
package com.eldelin.fuugo.access;

public enum SubscriptionStatus {
  ERROR,
  FREE,
  SUBSCRIBED,
  SUBSCRIPTION_REQUIRED,
  TRIAL_PERIOD_HAS_EXPIRED,
  @Deprecated
  INVALID_USER,
  AGE_VERIFICATION_PASS,
  AGE_VERIFICATION_REQUIRED,
  AGE_VERIFICATION_BLOCKED,
  AGE_VERIFICATION_RESTRICTED,
  AGE_VERIFICATION_UNKNOWN_AGE,
  GEO_BLOCKED,
  APP_UPDATE_REQUIRED
}
