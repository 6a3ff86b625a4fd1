/*
 * Runs SplashActivity subclasses under Robolectric and measures how long the splash stays up.
 * TimedSplash notes the uptime clock in onCreate and in onSplashStop. The show helper alternates
 * short sleeps with idling the main looper until onSplashStop has run or 500 rounds pass, letting
 * the background image load finish and the clock move. One test uses the shipped asset and checks
 * the window, layout, display time and that no asset stream stays open; the other uses a missing
 * asset and expects an immediate stop.
 */
package com.zenranex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Notes on the clock when it is created and when its splash stops. */
    public abstract static class TimedSplash extends SplashActivity {
        long created;
        /**
         * -1 marks a splash that has not stopped yet; show keeps looping while this is below zero.
         */
        long stopped = -1;

        TimedSplash(String splashName) {
            super(splashName);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            created = SystemClock.uptimeMillis();
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSplashStop() {
            // Records the time without calling super.onSplashStop().
            stopped = SystemClock.uptimeMillis();
        }

        /**
         * The splash layout is the first child of the content frame, and the tests read the image
         * as that layout's first child.
         */
        ViewGroup layout() {
            return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
    }

    public static class ShippedSplash extends TimedSplash {
        public ShippedSplash() {
            super("splash.png");
        }
    }

    public static class MissingSplash extends TimedSplash {
        public MissingSplash() {
            super("missing.png");
        }
    }

    /** Opens the activity and lets the image load on its background thread; frames move the clock. */
    private static <T extends TimedSplash> T show(Class<T> type) throws InterruptedException {
        // setup() takes the activity through its start-up lifecycle, so onCreate has run before
        // the waiting loop begins.
        T splash = Robolectric.buildActivity(type).setup().get();
        // Each round sleeps 2 ms of real time for the background task and then idles the main
        // looper so posted work runs. The 500-round cap ends the wait even if the splash never
        // stops.
        for (int i = 0; i < 500 && splash.stopped < 0; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    /** The app's open asset streams (and the manager's own reference). */
    private static int assetRefs() throws ReflectiveOperationException {
        // The field is private, so the count depends on the AssetManager internals of the
        // framework Robolectric provides.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return refs.getInt(RuntimeEnvironment.getApplication().getAssets());
    }

    /**
     * The reference count must be the same before and after one extra direct doInBackground call,
     * so the stream it opens must be closed. The window must be fullscreen with no title and the
     * layout white. The display time must fall between 2000 and 2200 ms of uptime, allowing for
     * the steps by which show moves the clock.
     */
    @Test
    public void showsTheAssetFullScreenForTwoSecondsThenStops() throws Exception {
        ShippedSplash splash = show(ShippedSplash.class);
        int refs = assetRefs();
        // LoadImage is an inner class of SplashActivity, so it has to be created through an
        // instance.
        assertNotNull(splash.new LoadImage().doInBackground("splash.png"));
        assertEquals("asset streams left open", refs, assetRefs());
        ViewGroup layout = splash.layout();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
        long shown = splash.stopped - splash.created;
        assertTrue("shown for " + shown + " ms", shown >= 2000 && shown < 2200);
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    /**
     * With an asset that cannot be opened, the splash must stop within 100 ms of its creation
     * instead of waiting out the two seconds, and its layout must still end up INVISIBLE.
     */
    @Test
    public void missingAssetStopsAtOnce() throws InterruptedException {
        MissingSplash splash = show(MissingSplash.class);
        assertTrue("stopped after " + (splash.stopped - splash.created) + " ms", splash.stopped >= 0 && splash.stopped - splash.created < 100);
        assertEquals(View.INVISIBLE, splash.layout().getVisibility());
    }
}
