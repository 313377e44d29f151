/*
 * Pairs a quality level with a stream URL and a label, plus optional player parameters; two
 * instances are equal when both quality and URL match.
 */
package com.eldelin.fuugo.playback.model;

import java.io.Serializable;

public class QualityUrl implements Serializable {
  public final Quality quality;
  public final String url;
  public final String label;

  public QualityUrl(Quality quality, String url, String label) {
    this.quality = quality;
    this.url = url;
    this.label = label;
  }

  @Override
  public String toString() {
    return "QualityUrl@" + "quality=" + quality + ", url=" + url;
  }
  
  /**
   * hasParams only checks this reference for null, so callers must check it before using
   * getParams.
   */
  private PlayerParam params;
  public boolean hasParams() {
    return params != null;
  }
  public PlayerParam getParams() {
    return params;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof QualityUrl) {
      QualityUrl oqu = (QualityUrl) obj;
      // compareTo returning 0 means the strings are equal, and a null url on this side throws
      // NullPointerException.
      return quality == oqu.quality && url.compareTo(oqu.url) == 0;
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // Standard 17/31 combination; a null quality, url or label throws here.
    int hash = 17;
    hash = 31 * hash + quality.hashCode();
    hash = 31 * hash + url.hashCode();
    hash = 31 * hash + label.hashCode();
    return hash;
  }

}
