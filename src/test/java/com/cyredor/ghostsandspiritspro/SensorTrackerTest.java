/*
 * Checks that MainFragmentActivity registers one listener for the orientation, accelerometer,
 * magnetic-field and light sensors. It must turn their events into the engine's azimuth, tilt,
 * rotation and light level, and pass usable location fixes on to the engine. The sensors are added
 * to the shadow SensorManager before setup, so they exist when the activity looks them up. Fixes
 * go through SimulationControllerTest's send and check, so the frame thread handles them. A second
 * test turns Wi-Fi and GPS off before setup and expects two dialogs whose positive buttons open
 * the matching settings screens.
 */
package com.cyredor.ghostsandspiritspro;

import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.check;
import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.fix;
import static com.cyredor.ghostsandspiritspro.SimulationControllerTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Sensors and location reach the engine; GPS or Wi-Fi off shows a dialog to their settings. */
@RunWith(RobolectricTestRunner.class)
public class SensorTrackerTest {
    @Test
    public void sensorEventsAndFixesReachTheEngine() throws Exception {
        // Built but not set up, so the sensors can be added before the activity registers for
        // them.
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class);
        SensorManager sensors = (SensorManager) main.get().getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT};
        Sensor[] sensor = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            sensor[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(sensors).addSensor(sensor[i]);
        }
        main.setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // GPS and Wi-Fi are on
        SimulationController engine = MainFragmentActivity.ticker;
        // One listener is registered for all four sensors, as the loop below checks.
        SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
        for (Sensor s : sensor) assertTrue(shadowOf(sensors).hasListener(listener, s));

        // 340 and 10 lie 30 degrees apart across north, and their mean as angles is 355.
        event(sensors, sensor[0], 340, 0, 0);
        event(sensors, sensor[0], 10, 0, 0);
        assertEquals(355, engine.azimuth, 0.05); // averaged across north, not 175
        // Gravity on z alone, with this field, must come out as tilt -90 and rotation 0.
        event(sensors, sensor[1], 0, 0, 9.81f); // lying flat
        event(sensors, sensor[2], 0, 22, -40);
        assertEquals(-90, engine.tilt, 0.5);
        assertEquals(0, engine.rotation, 0.5);
        // The light value passes straight through as the level.
        event(sensors, sensor[3], 123, 0, 0);
        assertEquals(123, engine.lightLevel, 0);

        // a fine and a coarse fix reach the engine with their declination; a coarse one worse than 50 m does not
        Location fine = fix(LocationManager.GPS_PROVIDER, 40.4168, -3.7038, 5);
        // An accuracy of 40 m is within the 50 m limit, so this network fix is used.
        Location coarse = fix(LocationManager.NETWORK_PROVIDER, 41.3874, 2.1686, 40);
        // At 80 m it is worse than 50 m, so the engine keeps the previous fix.
        Location poor = fix(LocationManager.NETWORK_PROVIDER, 41.3974, 2.1786, 80);
        for (Location at : new Location[] {fine, coarse}) {
            send(main.get(), at);
            check(engine);
            assertEquals(at, engine.getCurrentLocation());
            // The expected declination comes from the platform's field model at the fix, at sea
            // level and now; the engine must match it within 0.01 degree.
            float declination = new GeomagneticField((float) at.getLatitude(), (float) at.getLongitude(), 0, System.currentTimeMillis()).getDeclination();
            assertEquals(declination, engine.declination, 0.01);
        }
        send(main.get(), poor);
        check(engine);
        assertEquals(coarse, engine.getCurrentLocation());

        main.pause();
        // Pausing unregisters the sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        main.stop().destroy();
    }

    @Test
    public void gpsAndWifiOffShowDialogsThatOpenTheirSettings() {
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class);
        ((WifiManager) main.get().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        LocationManager locations = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked disabled in the shadow LocationManager before the activity resumes.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.setup();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Wi-Fi is checked on create, GPS on resume
        String[] settings = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
        // Exactly two dialogs, Wi-Fi first and then GPS, in the order the settings array lists
        // them.
        assertEquals(settings.length, shown.size());
        for (int i = 0; i < settings.length; i++) {
            ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles so the click's work has started the settings activity before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settings[i], shadowOf(main.get()).getNextStartedActivity().getAction());
        }
        main.pause().stop().destroy();
    }

    /**
     * Builds a sensor event with the given values and delivers it to the listeners registered on
     * the shadow manager.
     */
    static void event(SensorManager sensors, Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }
}
