/*
 * Pairs an arbitrary object with an authorization id; toString calls object.toString, so a null
 * object throws there.
 */
package com.eldelin.fuugo.access;

public class Authorizable {
  
  private final Object object;
  private final String authId;
  
  public Authorizable(Object object, String authId) {
    super();
    this.object = object;
    this.authId = authId;
  }
  
  @Override
  public String toString() {
    return "Authorizable@object=" + object.toString() + ", authId=" + authId;
  }
}
