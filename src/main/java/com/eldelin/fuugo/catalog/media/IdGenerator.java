/*
 * Issues ids 1, 2, 3 and so on from one shared static counter.
 */
package com.eldelin.fuugo.catalog.media;

public class IdGenerator {

  private static int counter = 0;

  protected static int nextId() {
    ++counter;
    return counter;
  }
}
