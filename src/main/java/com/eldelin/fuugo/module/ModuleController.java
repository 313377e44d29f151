package com.eldelin.fuugo.module;

import android.app.Activity;
import android.content.Context;

/**
 * Lifecycle and messaging contract for a module, driven by its host.
 */
public interface ModuleController {

  String getName();

  String getVersion();

  void initialize(Context context);
  
  void register(ModuleTag moduleTag);
  
  /**
   * Sends a request to another module.
   */
  void sendRequest(ModuleOptions moduleOptions, String moduleId, ModuleTag moduleTag);
  
  void release(Context context);
  
  /**
   * Returns a value indicating whether the module is currently enabled.
   * @return <code>true</code> if enabled, <code>false</code> if disabled.
   */
  boolean isEnabled();
  
  /**
   * Priority of the module relative to other modules.
   */
  int getPriority();
  
  /**
   * To communicate a change in the condition of the module
   */
  void setStatus(ModuleFlag moduleFlag, String moduleId);
  
  /**
   * Forwarded from the host activity's own onResume and onPause.
   */
  void onResume(Activity activity);
  
  void onPause(Activity activity);

}
