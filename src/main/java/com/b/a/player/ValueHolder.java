/*
 * Holds one string that is set to "Unset" on construction and exposed only through a getter.
 */
package com.b.a.player;

public class ValueHolder {

  private String value;

  public ValueHolder() {
    reset();
  }

  private void reset() {
    this.value = "Unset";
  };

  public String getValue() {
    return value;
  }
};
