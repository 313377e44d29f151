/*
 * Groups ParentalRating entries under a name and keeps them in insertion order. getRatingsByType
 * filters them by type string into a new Vector.
 */
package com.eldelin.fuugo.catalog.media;

import java.io.Serializable;
import java.util.Vector;

/**
 * Named collection of parental ratings.
 * 
 *
 */
public class ParentalRatingSystem implements Serializable {
  
  private final Vector<ParentalRating> ratings = new Vector<ParentalRating>();  
  private final String name;
  
  public ParentalRatingSystem(String name) {
    this.name = name;
  }  
  
  @Override
  public String toString() {
    return "ParentalRatingSystem@name=" + this.name;
  }
  
  public void addRating(ParentalRating rating) {
    this.ratings.add(rating);
  }
  
  public String getName() {
    return name;
  }
  
  /**
   * Returns the internal Vector itself, so changes made through it alter this system.
   */
  public Vector<ParentalRating> getRatings() {
    return this.ratings;
  }
  
  /**
   * Builds a fresh Vector on each call. For example, "VOD" matches only ratings made by createVod,
   * and a null or unknown type gives an empty result.
   */
  public Vector<ParentalRating> getRatingsByType(String type) {
    Vector<ParentalRating> result = new Vector<ParentalRating>();
    for(ParentalRating r : this.ratings) {
      if(r.getType().equals(type)) {
        result.add(r);
      }
    }
    return result;
  }
}
