package com.eldelin.fuugo.utils;

/**
 * A width and height in pixels.
 */
public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The largest size with the aspect ratio of width x height that fits into maxWidth x maxHeight;
     * 1600x900 into 800x600 gives 800x450.
     */
    public static Size fit(int maxWidth, int maxHeight, int width, int height) {
        double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
        return new Size((int) Math.round(width * scale), (int) Math.round(height * scale));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
