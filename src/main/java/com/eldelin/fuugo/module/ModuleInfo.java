package com.eldelin.fuugo.module;

/**
 * Describes a module by name, version and id.
 */
public interface ModuleInfo {

  String getName();
  
  /**
   * A string defining the version of the module. 
   * @return the version string of the module.
   */
  String getVersion();

  /**
   * Gets the identifier of the module.
   */
  String getId();
}
