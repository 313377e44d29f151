/*
 * Immutable value of four fields (title, message, description and code) that survive a Parcel
 * round trip. The shorter constructors fill missing text with empty strings and a missing code
 * with 0. The aliases return the same field under each caller's name, and getCode and getSource
 * expose the code as text and as an int.
 */
package com.eldelin.fuugo.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error to show or pass on: a title, a message, an optional description with more detail, and
 * a numeric code (1000-1002 CSM, 2001-2002 home screen loading, 3000-3099 app). It is no
 * Throwable; screens hand it on in Intent extras. Callers name the parts in several ways: title =
 * header = problem, message = body = reason, description = details = report.
 */
public class Error implements Parcelable {
    private final String title;
    private final String message;
    private final String description;
    private final int code;

    public Error(String title, String message, String description, int code) {
        this.title = title;
        this.message = message;
        this.description = description;
        this.code = code;
    }

    public Error(String title, String message, int code) {
        // An empty description rather than null, so hasDescription is false.
        this(title, message, "", code);
    }

    public Error(String title, int code) {
        this(title, "", "", code);
    }

    public Error(String title, String message) {
        // Code 0 lies outside every listed range, so it marks an error with no code.
        this(title, message, "", 0);
    }

    private Error(Parcel in) {
        // Reads in the same order writeToParcel writes: three strings, then the int. Changing one
        // order without the other mixes up the fields.
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return title;
    }

    public String getProblem() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return message;
    }

    public String getReason() {
        return message;
    }

    public boolean hasReason() {
        // False for both null and empty, so either counts as no message.
        return message != null && !message.isEmpty();
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return description;
    }

    public String getReport() {
        return description;
    }

    public boolean hasDescription() {
        // Same test as hasReason, applied to the description.
        return description != null && !description.isEmpty();
    }

    public boolean hasDetails() {
        return hasDescription();
    }

    /** The code as text, as shown in dialogs. */
    public String getCode() {
        // Example: code 2001 gives "2001", and the title-and-message constructor gives "0".
        return String.valueOf(code);
    }

    /** The code, to build a new Error from this one. */
    public int getSource() {
        return code;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null".
        return "Error@" + code + ": " + title + ", " + message + ", " + description;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(description);
        dest.writeInt(code);
    }

    /**
     * Android looks this field up by name to rebuild an Error from a Parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
