/*
 * Contract an activity hands its session and sign-in work to. It covers binding to a context with
 * options, preparing and releasing, and querying the session id, readiness, authentication and
 * login state. It also routes activity results, MVPD selection and MVPD login flows through
 * request codes.
 */
package com.eldelin.fuugo.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.eldelin.fuugo.access.SubscriptionChecker;

/**
 * Lifecycle callbacks of an activity using the CSM SDK.
 */
public interface ActivityCallbacks {

  void bind(Context context, ActivityOptions activityOptions);
  
  void prepare();
  
  void release();
  
  void clearSession();

  String getSessionId();
  
  boolean isReady();

  SubscriptionChecker getChecker();
  
  void refresh();

  void onActivityResult(Activity activity, int requestCode, Bundle result);
  
  void onActivityFailure(Activity activity, int requestCode, String message);

  void launchLogin();

  void startMvpdSelection(Activity activity, int requestCode, Bundle mvpds);

  void startMvpdLogin(Activity activity, int requestCode, String url);

  void cancelMvpdLogin();

  void checkAuthN();

  boolean isAuthenticated();

  void logout();

  boolean isLoggedIn();

  String getUserName();

}
