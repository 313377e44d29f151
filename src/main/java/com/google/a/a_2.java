/*
 * Converts java.util.Date values to and from JSON strings for Gson, using two formatters built
 * from the same style or pattern: one fixed to the US locale and one in the JVM default locale.
 * Writing uses the US formatter. Reading accepts only a JSON primitive and tries the
 * default-locale formatter, then the US one, then ISO 8601, and returns a Date, Timestamp or
 * java.sql.Date by the requested type. Both directions lock on the same formatter object, since
 * DateFormat instances are not thread-safe.
 */
package com.google.a;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class a_2 implements JsonDeserializer, JsonSerializer<Date> {

  /** The preferred formatter that this adapter will use when writing the date to a
   * JSON object. */
  private final DateFormat a;

  /** The formatter that this adapter tries first when reading a date out
   * of a JSON object; also guards both formatters. */
  private final DateFormat b;

  a_2() {
    this(DateFormat.getDateTimeInstance(
        DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
        DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
  }

  /**
   * The same pattern feeds both formatters, so they differ only in locale; an invalid pattern
   * makes SimpleDateFormat throw here.
   */
  a_2(String datePattern) {
    this(new SimpleDateFormat(datePattern, Locale.US),new SimpleDateFormat(datePattern));
  }

  public a_2(int dateStyle, int timeStyle) {
    this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
        DateFormat.getDateTimeInstance(dateStyle, timeStyle));
  }

  a_2(DateFormat dateFormatInEnUs, DateFormat dateFormat) {
    this.a = dateFormatInEnUs;
    this.b = dateFormat;
  }

  public JsonElement serialize(Date date, Type type,
                          JsonSerializationContext context) {
    // Locks on b even though only a is used, so formatting never overlaps a parse on the same
    // instances.
    synchronized (b) {
      String dateFormatAsString = a.format(date);
      return new JsonPrimitive(dateFormatAsString);
    }
  }

  @Override
  public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jdc)
      throws JsonParseException {
    return b(json, type, jdc);
  }

  /**
   * Timestamp and java.sql.Date results are new objects built from the parsed date's millisecond
   * value, so the instant is kept.
   */
  public Date b(JsonElement json, Type type,
                                JsonDeserializationContext jdc)
      throws JsonParseException {
    if (!(json instanceof JsonPrimitive)) {
      throw new JsonParseException("The date should be a string value");
    }
    Date date = a(json);
    if (type == Date.class) {
      return date;
    } else if (type == Timestamp.class) {
      return new Timestamp(date.getTime());
    } else if (type == java.sql.Date.class) {
      return new java.sql.Date(date.getTime());
    } else {
      throw new IllegalArgumentException(getClass() + " cannot deserialize to " + type);
    }
  }

  /**
   * Each failed attempt falls through to the next; only the ISO 8601 failure is reported, wrapped
   * with the raw string.
   */
  private Date a(JsonElement json) {
    synchronized (b) {
      try {
        return b.parse(json.getAsString());
      } catch (ParseException ignored) {}
      try {
        return a.parse(json.getAsString());
      } catch (ParseException ignored) {}
      try {
        return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
      } catch (ParseException e) {
        throw new JsonSyntaxException(json.getAsString(), e);
      }
    }
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(a_2.class.getSimpleName());
    // For an instance built from a pattern this yields a_2(SimpleDateFormat).
    sb.append('(').append(b.getClass().getSimpleName()).append(')');
    return sb.toString();
  }
}
