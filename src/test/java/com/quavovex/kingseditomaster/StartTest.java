/*
 * Launches MainActivity with the app's launch intent and steps the paused clock through the
 * splash. It checks which animation the ellipse runs at 0, 4 and 7 s, and that MasterActivity is
 * started after 9 s. It then builds that screen and prints every visible text in view-tree order.
 */
package com.quavovex.kingseditomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start here, where Robolectric is its host: launches MainActivity as the launcher
 * does, lets the splash play, and prints the screen that then opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashPlaysItsThreeMovesThenOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without this, drawing the animations would run the clock on through the whole splash.
        ShadowChoreographer.setPaused(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work posted during setup, which starts the first move.
        ShadowLooper.idleMainLooper();
        assertSame(splash.translate, splash.ellipse.getAnimation());
        // Clock steps add up: the second move is due by 4 s, the third by 7 s, and the home screen
        // by 9 s.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertSame(splash.translate1, splash.ellipse.getAnimation());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(splash.translate2, splash.ellipse.getAnimation());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
        StringBuilder screen = new StringBuilder("Opened " + home.getLocalClassName() + ":");
        print(home.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // isShown needs the view and all its parents visible, so hidden texts are left out.
        if (view instanceof TextView && view.isShown()) {
            screen.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            // Depth first, so texts appear in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
