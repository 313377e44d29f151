package com.eldelin.fuugo.module;

/**
 * Empty marker interface for identifying options.
 * Used as a parameter type for {@link ModuleController#sendRequest(ModuleOptions, String, ModuleTag)}.
 */
public interface ModuleOptions {

}
