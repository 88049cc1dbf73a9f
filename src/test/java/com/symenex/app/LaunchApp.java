/*
 * Runs one app session under Robolectric from a single test method. launch starts StubServer and
 * builds MainActivity through its lifecycle. It then pumps the main looper for a fixed wall-clock
 * window, renders the decor view to a PNG and hands the same root to printTexts, which walks the
 * view tree depth first. StubServer.stop sits in finally, so the server stops even when drawing or
 * writing the file throws.
 */
package com.symenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.stub.StubServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): plays Android's part for one run of the app. It starts the stand-in server, starts
 * MainActivity as the launcher would, lets the background loads finish, saves a screenshot of the window to
 * target/screenshot.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StubServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The window is eight seconds of real time, not looper time. Background loads run on
            // other threads, so the loop idles the main looper every 100 ms to deliver what they
            // post back; no completion condition is ever checked.
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            // Width and height come from the decor view as laid out for the Config qualifiers;
            // createBitmap throws if either is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory. If the target folder is
            // missing, FileOutputStream throws, which skips the printing but still reaches the
            // finally.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
            printTexts(root);
        } finally {
            StubServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside invisible
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each non-empty one prints once, in depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
