/*
 * An immutable parental rating record. Its two factories tag it LINEAR or VOD, and it holds a
 * rating value, an age limit and a validFrom and validUntil pair. A PIN counts as required when
 * either bound is nonzero.
 */
package com.eldelin.fuugo.catalog.media;

import java.io.Serializable;

/**
 * Container of parental rating related data to be attatched to media item.
 * 
 *
 */
public class ParentalRating implements Serializable {

  private final String type;
  private final String value;
  private final int age;
  private final int validFrom;
  private final int validUntil;

  public static ParentalRating createLinear(String value, int age, int validFrom, int validUntil) {
    return new ParentalRating("LINEAR", value, age, validFrom, validUntil);
  }

  public static ParentalRating createVod(String value, int age, int validFrom, int validUntil) {
    return new ParentalRating("VOD", value, age, validFrom, validUntil);
  }

  /**
   * The constructor is private, so the type is always the LINEAR or VOD string chosen by a
   * factory.
   */
  private ParentalRating(String type, String value, int age, int validFrom, int validUntil) {
    super();
    this.type = type;
    this.value = value;
    this.age = age;
    this.validFrom = validFrom;
    this.validUntil = validUntil;
  }

  @Override
  public String toString() {
    // The text includes the derived PIN flag, not just the stored fields.
    return "ParentalRating@type=" + type + ", value=" + value + ", age=" + age + ", valid=" + validFrom + "-" + validUntil + ", pin required=" + isPinRequired();
  };

  public int getAge() {
    return age;
  }

  public String getValue() {
    return value;
  }

  public String getType() {
    return type;
  }

  public int getValidFrom() {
    return validFrom;
  }

  public int getValidUntil() {
    return validUntil;
  }

  /**
   * For example, validFrom 0 and validUntil 0 gives false, while validFrom 0 and validUntil 6
   * gives true.
   */
  public boolean isPinRequired() {
    return validFrom != 0 || validUntil != 0;
  }
}
