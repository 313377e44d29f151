package com.eldelin.fuugo.utils;

import android.util.Log;

public class PlayerUtils {

    /**
     * Height from width for ratio w:h, rounded up; width 1920 at 16:9 gives 1080.
     */
    private static int scaleByAspect(int width, int w, int h) {
        return (int)Math.ceil(width / aspectRatio(w, h));
    }

    /**
     * Width from height, rounded up; height 1080 at 4:3 gives 1440.
     */
    private static int scaleByRatio(int height, int w, int h) {
        return (int)Math.ceil(height * aspectRatio(w, h));
    }

    private static double aspectRatio(int w, int h) {
        return (double) w / (double) h;
    }

    public static final class PlayerSize {
        public final int width, height;
        public final String mode;

        private PlayerSize(int width, int height, String mode) {
            this.width = width;
            this.height = height;
            this.mode = mode;
        }

        @Override
        public String toString() {
            return "PlayerSize@" + mode;
        }
    }

    /**
     * Returns null for any unknown mode; a null mode throws.
     */
    public static PlayerSize computePlayerSize2(String mode, int frameWidth, int frameHeight, int videoWidth, int videoHeight) {

        Log.i("PlayerUtils", "computePlayerSize() - mode: " + mode);
        if (mode.equals("fit_center")) {
            return computeFitCenterPlayerSize2(frameWidth, frameHeight, videoWidth, videoHeight);
        } else if (mode.equals("normal")) {
            // For fixed ratio modes only frame sizes are used; the video size is ignored.
            return computeFixedRatioSize("normal", frameWidth, frameHeight, 4, 3);
        } else if (mode.equals("full")) {
            return computeFixedRatioSize("full", frameWidth, frameHeight, 16, 9);
        } else if (mode.equals("classic")) {
            return computeFixedRatioSize("classic", frameWidth, frameHeight, 3, 2);
        } else if (mode.equals("zoom")) {
            return computeZoomSize(frameWidth, frameHeight, videoWidth, videoHeight);
        } else if (mode.equals("stretch_and_zoom")) {
            return computeStretchAndZoomSize(frameWidth, frameHeight);
        } else if (mode.equals("wide")) {
            return computeFixedRatioSize("wide", frameWidth, frameHeight, 185, 100);
        }

        return null;
    }


    /**
     * Computes a player size that fits the video into the given frame.
     *
     * @param frameWidth
     * @param frameHeight
     * @param videoWidth
     * @param videoHeight
     */

    // Distinct cases:
    // video (w,h) compared to frame (W,H):
    //     diffH = w - W, diffV = h - H
    //     (1) diffH > 0:
    //         diffV == 0 : video too WIDE
    //         diffV < 0  : video too WIDE and too SHORT
    //         diffV > 0  : video too WIDE and too TALL
    //            |-> check if scaled video fits horizontally or vertically.
    //     (2) diffH < 0
    //         diffV == 0 : video too NARROW
    //         diffV < 0  : video too NARROW and too SHORT
    //            |-> check if scaled video fits horizontally or vertically.
    //         diffV > 0  : video too NARROW and too TALL
    //     (3) diffH == 0
    //         diffV > 0  : video is too TALL
    //         diffV < 0  : video is too SHORT
    //         diffV = 0  : video FITS perfectly!

    public static PlayerSize computeFitCenterPlayerSize2(int frameWidth, int frameHeight, int videoWidth, int videoHeight) {

        Log.i("PlayerUtils", "computeFitCenterPlayerSize() - frame: " + frameWidth + "x" + frameHeight + ", video: " + videoWidth + "x" + videoHeight);

        int diffH = videoWidth - frameWidth;
        int diffV = videoHeight - frameHeight;

        int scaledWidth = frameWidth;
        int scaledHeight = frameHeight;

        String info = null;

        if (diffH > 0 && diffV == 0) {
            info = "video too WIDE";
            scaledHeight = scaledHeight * scaledWidth/videoWidth;
        } else if (diffH > 0 && diffV < 0) {
            info = "video too WIDE and too SHORT";
            scaledHeight = videoHeight * scaledWidth/videoWidth;
        } else if (diffH > 0 && diffV > 0) {
            // check if fits horizontally or vertically
            if (fitsHorizontally(frameWidth, frameHeight, videoWidth, videoHeight)) {
                info = "video too WIDE and too TALL" + " (match horizontally)";
                scaledHeight = videoHeight * scaledWidth/videoWidth;
            } else {
                info = "video too WIDE and too TALL" + " (match vertically)";
                scaledWidth = videoWidth * scaledHeight/videoHeight;
            }
        } else if (diffH == 0 && diffV < 0) {
            info = "video too SHORT";
            scaledHeight = videoHeight * scaledWidth/videoWidth;
        } else if (diffH == 0 && diffV > 0) {
            info = "video too TALL";
            scaledWidth = scaledWidth * scaledHeight/videoHeight;
        } else if (diffH < 0 && diffV == 0) {
            info = "video too NARROW";
            scaledWidth = videoWidth * scaledHeight/videoHeight;
        } else if (diffH < 0 && diffV < 0) {
            if (fitsHorizontally(frameWidth, frameHeight, videoWidth, videoHeight)) {
                info = "video too NARROW and too SHORT" + " (match horizontally)";
                scaledHeight = videoHeight * scaledWidth/videoWidth;
            } else {
                info = "video too NARROW and too SHORT" + " (match vertically)";
                scaledWidth = videoWidth * scaledHeight/videoHeight;
            }
        } else if (diffH < 0 && diffV > 0) {
            info = "video too NARROW and too TALL";
            scaledWidth = videoWidth * scaledHeight/videoHeight;
        } else {
            info = "video FITS perfectly!";
        }
        Log.i("PlayerUtils", "... " + info);
        return new PlayerSize(scaledWidth, scaledHeight, "fit_center" + "_" + scaledWidth + "x" + scaledHeight);
    }

    private static boolean fitsHorizontally(int frameWidth, int frameHeight, int videoWidth, int videoHeight) {
        // True when the width scale is the smaller, so matching width keeps the height within the
        // frame.
        return (double)frameWidth/videoWidth <= (double)frameHeight/videoHeight;
    }

    private static PlayerSize computeFixedRatioSize(String mode, int videoWidth, int videoHeight, int w, int h) {

        final PlayerSize newSize;
        // Compare with the screen.
        if (aspectRatio(videoWidth, w) < aspectRatio(videoHeight, h)) {
            // Video is narrow compared to screen, size = width, scale by aspect.
            newSize = computeSizeFromWidth(mode, videoWidth, w, h);
        } else {
            // Video is wide compared to screen, size = height.
            newSize = computeSizeFromHeight(mode, videoHeight, w, h);
        }
        return newSize;
    }

    public static PlayerSize computeZoomSize(int videoWidth, int videoHeight, int w, int h) {

        final PlayerSize newSize;
        // Compare with the screen.
        if (aspectRatio(videoWidth, w) > aspectRatio(videoHeight, h)) {
            // Keep the width, scale the height by aspect.
            newSize = computeSizeFromWidth("zoom", videoWidth, w, h);
        } else {
            // Keep the height, scale the width by aspect.
            newSize = computeSizeFromHeight("zoom", videoHeight, w, h);
        }
        return newSize;
    }

    /**
     * Compute new video size by keeping the width and deriving the height from the aspect ratio.
     * @param width
     */
    public static PlayerSize computeSizeFromWidth(String mode, int width, int w, int h) {
        int height = scaleByAspect(width, w, h);
        return new PlayerSize(width, height, mode + "_" + width + "x" + height + "_" + w + ":" + h);
    }

    /**
     * Compute new video size by keeping the height and deriving the width from the aspect ratio.
     * @param height
     */
    private static PlayerSize computeSizeFromHeight(String mode, int height, int w, int h) {
        int width = scaleByRatio(height, w, h);
        return new PlayerSize(width, height, mode + "_" + width + "x" + height + "_" + w + ":" + h);
    }

    /**
     * Scales the chosen side up by 15% and derives the other at 14:9; width 1000 becomes 1150x740.
     */
    public static PlayerSize computeStretchAndZoomSize(int videoWidth, int videoHeight) {

        PlayerSize newSize;
        int wFloor = 14;
        int hFloor = 9;
        double stretchFactor = 1.15;

        // Compare with the screen.
        if (aspectRatio(videoWidth, wFloor) < aspectRatio(videoHeight, hFloor)) {
            // Video is narrow compared to screen, size = width, scale by aspect.
            newSize = computeSizeFromWidth("stretch_and_zoom", (int)Math.ceil(stretchFactor*videoWidth), wFloor, hFloor);
        } else {
            // Video is wide compared to screen, size = height.
            newSize = computeSizeFromHeight("stretch_and_zoom", (int)Math.ceil(stretchFactor*videoHeight), wFloor, hFloor);
        }
        return newSize;
    }
}
