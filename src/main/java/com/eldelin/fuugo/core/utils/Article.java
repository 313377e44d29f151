/*
 * Stores six text parts that never change after construction; all three constructors end in the
 * six-argument one, where orEmpty turns each null into an empty string. Parceling writes the six
 * fields in a fixed order, and the private parcel constructor reads them back in that order
 * through the same null check.
 */
package com.eldelin.fuugo.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text article shown by the curtain's ArticleFragment: a heading, up to three subheadings, a
 * body and an image address. Missing parts are empty strings, never null.
 */
public class Article implements Parcelable {

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel parcel) {
			return new Article(parcel);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	private final String heading;
	private final String subheading1;
	private final String subheading2;
	private final String subheading3;
	private final String body;
	private final String imageUrl;

	public Article(String heading, String body) {
		// Passing only a heading and body is the same as passing null for the other four parts.
		this(heading, "", "", "", body, "");
	}

	public Article(String heading, String subheading1, String subheading2, String subheading3, String body, String imageUrl) {
		this.heading = orEmpty(heading);
		this.subheading1 = orEmpty(subheading1);
		this.subheading2 = orEmpty(subheading2);
		this.subheading3 = orEmpty(subheading3);
		this.body = orEmpty(body);
		this.imageUrl = orEmpty(imageUrl);
	}

	private Article(Parcel parcel) {
		this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
	}

	private static String orEmpty(String value) {
		// Only null is replaced; an empty or blank string is kept as it is.
		return value != null ? value : "";
	}

	public String getHeading() {
		return heading;
	}

	public String getSubheading1() {
		return subheading1;
	}

	public String getSubheading2() {
		return subheading2;
	}

	public String getSubheading3() {
		return subheading3;
	}

	public String getBody() {
		return body;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the parcel constructor's reads: heading, three subheadings, body, image
		// URL.
		dest.writeString(heading);
		dest.writeString(subheading1);
		dest.writeString(subheading2);
		dest.writeString(subheading3);
		dest.writeString(body);
		dest.writeString(imageUrl);
	}
}
