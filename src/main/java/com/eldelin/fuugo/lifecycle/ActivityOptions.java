package com.eldelin.fuugo.lifecycle;

/**
 * Empty marker interface for options passed to {@link ActivityCallbacks#bind(android.content.Context, ActivityOptions)}.
 */
public interface ActivityOptions {

}
