/*
 * Describes how a media player should behave as a Parcelable. Builder holds boolean options with
 * defaults, exposes setters for five of them, and derives a name from the source string. build()
 * copies every option into int fields stored as 1 or 0, and the getters turn them back into
 * booleans by comparing with 1. writeToParcel and readFromParcel keep all fields in one fixed
 * order, with the layout style stored by ordinal.
 */
package com.eldelin.fuugo.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldelin.fuugo.catalog.sections.Section;

@Deprecated
public class PlayerConfig implements Parcelable {

	/**
	 * Apart from the source and the five options that have setters, every option keeps the default
	 * shown here.
	 */
	public static class Builder {
		private final String source;
		private boolean autoPlay = true;
		private boolean muted = true;
		private boolean fullscreen = false;
		private boolean looping = false;
		private boolean showProgress = true;
		private boolean showTitle = false;
		private boolean showFastForward = false;
		private boolean showSeekBar = true;
		private boolean showCloseButton = true;
		private boolean showPlayPause = true;
		private boolean showBuffering = false;
		private boolean allowSeek = true;
		private boolean allowPause = true;
		private boolean showTimer = false;
		@Deprecated
		private boolean debug = false;
		private boolean showVolume = false;
		private boolean showSettings = true;
		private Section.TileStyle layoutType = Section.TileStyle.SMALL_16_TO_9_L12;
		private boolean showSubtitles = false;
		private String name;
		private boolean immersive = false;
		private boolean autoHide = true;
		
		public Builder (String source) {
			this.source = source;
			// The name is taken from the source, so the source must not be null: indexOf would
			// throw on a null source.
			this.name = extractName(source);
		}
		
		public Builder setAutoPlay (boolean autoPlay) {
			this.autoPlay = autoPlay; return this;
		}
		
		public Builder setMuted (boolean muted) {
			this.muted = muted; return this;
		}
		
		public Builder setFullscreen (boolean fullscreen) {
			this.fullscreen = fullscreen; return this;
		}
		
		public Builder setShowTitle (boolean showTitle) {
			this.showTitle = showTitle; return this;
		}

		public Builder setAllowPause (boolean allowPause) {
			this.allowPause = allowPause; return this;
		}

		public PlayerConfig build () {
			return new PlayerConfig(this);
		}
	}

	/**
	 * The options are ints so they can be written with writeInt. A plain new PlayerConfig() gets
	 * the same flag values as an unchanged Builder, but an empty source, a null name and a null
	 * layout.
	 */
	private String source = "";
	private int autoPlay = 1;
	private int muted = 1;
	private int fullscreen = 0;
	private int looping = 0;
	private int showProgress = 1;
	private int showTitle = 0;
	private int showFastForward = 0;
	private int showSeekBar = 1;
	private int showCloseButton = 1;
	private int showPlayPause = 1;
	private int showBuffering = 0;
	private int allowSeek = 1;
	private int allowPause = 1;
	private int showTimer = 0;
	@Deprecated
	private int debug = 0;
	private int showVolume = 0;
	private int showSettings = 1;
	private int showSubtitles = 0;
	private int immersive = 0;
	private int autoHide = 1;
	/**
	 * Null for a plain new instance, while built configs copy the
	 * builder default.
	 */
	private Section.TileStyle layoutType = null;
	private String name;

	public PlayerConfig() {
	}

	public PlayerConfig(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	/**
	 * Copies each Builder option, turning true into 1 and false into 0.
	 */
	private PlayerConfig (Builder builder) {
		this.source = builder.source;
		this.autoPlay = toIntFlag (builder.autoPlay);
		this.muted = toIntFlag (builder.muted);
		this.fullscreen = toIntFlag (builder.fullscreen);
		this.looping = toIntFlag (builder.looping);
		this.showProgress = toIntFlag (builder.showProgress);
		this.showSeekBar = toIntFlag (builder.showSeekBar);
		this.showTitle = toIntFlag (builder.showTitle);
		this.showFastForward = toIntFlag (builder.showFastForward);
		this.showCloseButton = toIntFlag (builder.showCloseButton);
		this.showPlayPause = toIntFlag (builder.showPlayPause);
		this.showBuffering = toIntFlag (builder.showBuffering);
		this.allowSeek = toIntFlag (builder.allowSeek);
		this.allowPause = toIntFlag (builder.allowPause);
		this.showTimer = toIntFlag (builder.showTimer);
		this.debug = toIntFlag (builder.debug);
		this.showVolume = toIntFlag (builder.showVolume);
		this.showSettings = toIntFlag (builder.showSettings);
		this.layoutType = builder.layoutType;
		this.showSubtitles = toIntFlag (builder.showSubtitles);
		this.name = builder.name;
		this.immersive = toIntFlag (builder.immersive);
		this.autoHide = toIntFlag (builder.autoHide);
	}
	
	private int toIntFlag (boolean flag) {
		return flag ? 1 : 0;
	}
	
	@Override
	public String toString () {
		return "PlayerConfig@name=" + name;
	}
	
	/**
	 * Returns the text after the first "context.", for example "intro" from "app.context.intro".
	 * When the token is missing, indexOf gives -1 and the first seven characters are dropped. A
	 * source shorter than seven characters then throws StringIndexOutOfBoundsException.
	 */
	private static String extractName (String context) {
		String token = "context.";
		int pos = context.indexOf(token);
		return context.substring(pos + token.length());
	}
	
	public String getSource () {
		return source;
	}
	
	public boolean isAutoPlay () {
		// Any value other than 1, including one read from a Parcel, reads as false in these
		// getters.
		return this.autoPlay == 1;
	}
	
	public boolean isMuted () {
		return this.muted == 1;
	}
	
	public boolean isFullscreen () {
		return this.fullscreen == 1;
	}
	
	public boolean isLooping () {
		return this.looping == 1;
	}
	
	public boolean isShowProgress () {
		return this.showProgress == 1;
	}

	public boolean isShowTitle () {
		return this.showTitle == 1;
	}
	
	public boolean isShowFastForward () {
		return this.showFastForward == 1;
	}
	
	public boolean isShowSeekBar () {
		return this.showSeekBar == 1;
	}
	
	public boolean isShowCloseButton () {
		return this.showCloseButton == 1;
	}
	
	public boolean isShowPlayPause () {
		return this.showPlayPause == 1;
	}
	
	public boolean isShowBuffering () {
		return this.showBuffering == 1;
	}
	
	public boolean isAllowSeek () {
		return this.allowSeek == 1;
	}

	public boolean isAllowPause () {
		return this.allowPause == 1;
	}
	
	public boolean isShowTimer () {
		return this.showTimer == 1;
	}
	
	@Deprecated
	public boolean isDebug () {
		return this.debug == 1;
	}
	
	public boolean isShowVolume () {
		return this.showVolume == 1;
	}
	
	public boolean isShowSettings () {
		return this.showSettings == 1;
	}
	
	public Section.TileStyle getLayoutType () {
		return this.layoutType;
	}
	
	public boolean isShowSubtitles () {
		return this.showSubtitles == 1;
	}
	
	public String getName () {
		return this.name;
	}
	
	public boolean isImmersive () {
		return this.immersive == 1;
	}
	
	public boolean isAutoHide () {
		return this.autoHide == 1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// The order here must match readFromParcel exactly. Strings may be null, since writeString
		// accepts null.
		parcel.writeString(source);
		parcel.writeInt(autoPlay);
		parcel.writeInt(muted);
		parcel.writeInt(fullscreen);
		parcel.writeInt(looping);
		parcel.writeInt(showProgress);
		parcel.writeInt(showTitle);
		parcel.writeInt(showFastForward);
		parcel.writeInt(showSeekBar);
		parcel.writeInt(showCloseButton);
		parcel.writeInt(showPlayPause);
		parcel.writeInt(showBuffering);
		parcel.writeInt(allowSeek);
		parcel.writeInt(allowPause);
		parcel.writeInt(showTimer);
		parcel.writeInt(debug);
		parcel.writeInt(showVolume);
		parcel.writeInt(showSettings);
		// Stored by ordinal, so reordering the TileStyle enum changes the meaning of parcels
		// already written; a null layoutType is stored as -1.
		parcel.writeInt (layoutType == null ? -1 : layoutType.ordinal());
		parcel.writeInt (showSubtitles);
		parcel.writeString(name);
		parcel.writeInt(immersive);
		parcel.writeInt(autoHide);
	}

	private void readFromParcel(Parcel parcel) {
		
		source = parcel.readString();
		autoPlay = parcel.readInt();
		muted = parcel.readInt();
		fullscreen = parcel.readInt();
		looping = parcel.readInt();
		showProgress = parcel.readInt();
		showTitle = parcel.readInt();
		showFastForward = parcel.readInt();
		showSeekBar = parcel.readInt();
		showCloseButton = parcel.readInt();
		showPlayPause = parcel.readInt();
		showBuffering = parcel.readInt();
		allowSeek = parcel.readInt();
		allowPause = parcel.readInt();
		showTimer = parcel.readInt();
		debug = parcel.readInt();
		showVolume = parcel.readInt();
		showSettings = parcel.readInt();
		int layoutOrdinal = parcel.readInt();
		// -1 restores a null layout. Any other ordinal indexes the current enum values and throws
		// ArrayIndexOutOfBoundsException if it is out of range.
		layoutType = layoutOrdinal == -1 ? null : Section.TileStyle.values()[layoutOrdinal];
		showSubtitles = parcel.readInt();
		name = parcel.readString();
		immersive = parcel.readInt();
		autoHide = parcel.readInt();
	}

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public PlayerConfig createFromParcel(Parcel parcel) {
			return PlayerConfig.fromParcel(parcel);
		}
		@Override
		public PlayerConfig[] newArray(int size) {
			return PlayerConfig.createArray(size);
		}
	};

	private static PlayerConfig fromParcel(Parcel parcel) {
		return new PlayerConfig(parcel);
	}

	private static PlayerConfig[] createArray(int size) {
		return new PlayerConfig[size];
	}

}
