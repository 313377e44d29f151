/*
 * A ContentContainer that also reports a container ContentType.
 */
package com.eldelin.fuugo.catalog.media;

public interface TypedContainer extends ContentContainer {

  public ContentType getContainerType();
}
