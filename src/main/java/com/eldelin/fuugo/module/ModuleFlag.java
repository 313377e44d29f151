package com.eldelin.fuugo.module;

/**
 * Empty marker interface for identifying flags.
 * Used as a parameter type for {@link ModuleController#setStatus(ModuleFlag, String)}.
 */
public interface ModuleFlag {

}
