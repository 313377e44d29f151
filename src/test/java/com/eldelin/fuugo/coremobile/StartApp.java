/*
 * Opens the first page the way the launcher does, through `SplashActivityTest.openFirstPage`, then
 * draws the window's decor view into an ARGB bitmap twice, with about 5 s of looper time in
 * between. It then prints the visible texts and writes the second frame to a PNG. `drawFrame`
 * supplies the frame time that the view's animations read, which is why both draws go through it.
 */
package com.eldelin.fuugo.coremobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from its launcher in Robolectric with the stand-in
 * servers up, prints what the first page shows and saves it as target/start/home.png once the
 * rows' fade-in has run and the tiles' images have come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = SplashActivityTest.openFirstPage();
        View root = home.getWindow().getDecorView();
        // Sized to the laid-out decor view; `Bitmap.createBitmap` throws on a zero width or
        // height, so layout must already have run in `openFirstPage`.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts the rows' fade-in (SectionTable's layout animation); the picture
        // is the frame drawn after it has run and the images have come.
        drawFrame(root, bitmap);
        // 50 rounds of 100 ms looper time give 5 s of simulated time for the fade-in and image
        // loads, plus about 1 s of real sleep for the network threads.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Redraws into the same bitmap, so only this frame is saved.
        drawFrame(root, bitmap);
        List<String> shown = new ArrayList<>();
        SplashActivityTest.texts(root, shown);
        System.out.println("First page shows: " + shown);
        File file = new File("target/start/home.png");
        // Creates `target/start` if it is missing; `FileOutputStream` does not create folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Draws as a frame does: with the frame time, which Robolectric's window leaves at 0. */
    private static void drawFrame(View root, Bitmap bitmap) {
        // Writes the current uptime into the view's attach info through reflection, since
        // animations compute their progress from that drawing time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Clears to transparent so nothing from the earlier frame shows through.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
    }
}
