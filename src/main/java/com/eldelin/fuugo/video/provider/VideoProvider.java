package com.eldelin.fuugo.video.provider;

import com.eldelin.fuugo.e.a.homescreen.Page;

/**
 * Provides a {@link Page} as source of videos.
 */
public interface VideoProvider {

  /**
   * Returns the page used as the source of videos.
   */
  Page getVideoSource();
  
}
