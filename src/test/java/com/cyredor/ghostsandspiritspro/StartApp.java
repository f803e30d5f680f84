package com.cyredor.ghostsandspiritspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import com.example.splashscreen.MoreAppsActivityNoAds;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import timeserver.TimeServer;

/**
 * Starts the app the way the phone does and does the phone's part: opens the launcher, taps its
 * start area, gives the main screen one location fix, lets its frame thread run, and writes a
 * picture of the splash and of each of the five pages to target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 37 is the TIME port the app's time fetch asks; binding it usually needs root.
        TimeServer timeServer = new TimeServer(37);
        // run() blocks in accept(), so it needs its own thread.
        new Thread(timeServer).start();
        try {
            MoreAppsActivityNoAds splash = Robolectric.setupActivity(MoreAppsActivityNoAds.class);
            save(splash.getWindow().getDecorView(), "0-splash");
            splash.findViewById(R.id.StartAppLayout).performClick();
            Intent next = shadowOf(splash).getNextStartedActivity();
            ActivityController<MainFragmentActivity> main =
                    Robolectric.buildActivity(MainFragmentActivity.class, next).setup();
            MainFragmentActivity activity = main.get();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(40.4168);
            fix.setLongitude(-3.7038);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // A fix lacking either its time or its elapsed-realtime nanos is incomplete for
            // Location.isComplete().
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).simulateLocation(fix);

            String[] pages = {"1-recorder", "2-polygraph", "3-gaussmeter", "4-radar", "5-camera"};
            for (int page = 0; page < pages.length; page++) {
                activity.getSupportActionBar().setSelectedNavigationItem(page);
                // The first page gets 6 s and each later page 1 s of real time before its picture
                // is taken.
                run(page == 0 ? 6000 : 1000);
                save(activity.getWindow().getDecorView(), pages[page]);
            }
            main.pause().stop().destroy();
        } finally {
            // Closing the socket makes accept() throw, which ends the server loop and frees the
            // port even when the test fails.
            timeServer.close();
        }
    }

    /** Lets the frame thread run while the main looper handles what it posts. */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Real sleep lets the frame thread run, while idleFor advances the paused main looper by
        // the same 50 ms so its posted messages are handled.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void save(View view, String name) throws Exception {
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
