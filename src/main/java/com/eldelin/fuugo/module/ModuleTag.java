package com.eldelin.fuugo.module;

/**
 * Empty marker interface for identifying tags.
 */
public interface ModuleTag {

}
