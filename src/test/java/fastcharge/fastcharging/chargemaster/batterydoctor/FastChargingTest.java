/*
 * Checks the fast-charge and optimize screens that the main screen's start button opens. Both scan
 * the installed apps on a background task, show each app's name while scanning and end with a done
 * view; only the path with a charger also changes Wi-Fi, sync, Bluetooth and brightness from the
 * stored fast-charge settings. setUp installs four user apps and one system app, each with an
 * icon, into the shadow package manager. openAndStartScan holds the scan's AsyncTask until a text
 * watcher is attached and then runs it on plain threads. scanUntilDone alternates real sleeps with
 * looper idling so that work posted back to the main thread gets delivered.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;

@RunWith(RobolectricTestRunner.class)
public class FastChargingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every text the scan info view has shown, filled by the watcher in openAndStartScan and
     * cleared for each screen in the back test.
     */
    private final Set<String> infoTexts = new HashSet<>();

    @Before
    public void setUp() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.clearServerValues();
        com.android.vending.billing.StoreClient.resetForTest();
        install("com.example.alpha", "Alpha", 0);
        install("com.example.beta", "Beta", 0);
        install("com.example.gamma", "Gamma", 0);
        install("com.example.delta", "Delta", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void startWithChargerScansAppsAppliesChargeSettingsAndClosesWithResult() {
        ChargeMasterDatabase db = new ChargeMasterDatabase(app);
        // Stored settings ask for Wi-Fi and Bluetooth off and for sync and auto brightness on; the
        // device starts with Wi-Fi, Bluetooth and manual brightness so each change is visible, and
        // with sync already on.
        db.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", false);
        db.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC", true);
        db.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", false);
        db.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS", true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Mode 0 is manual brightness; after the scan the test expects 1, automatic.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);

        // With AC plugged in, the start button leads to ActivityFastCharging.
        Activity screen = openFromStartButton(BatteryManager.BATTERY_PLUGGED_AC, ActivityFastCharging.class);
        scanUntilDone(screen);

        assertScannedUserApps(screen);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));

        // After the scan, the screen's back button finishes it with RESULT_OK and a RESULT_MODE
        // extra that the test expects to be 11.
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(11, shadowOf(screen).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    @Test
    public void startWithoutChargerScansAppsButLeavesDeviceSettings() {
        // Wi-Fi is stored as off, but without a charger the start button opens
        // ActivityBatteryOptimize, and the test expects Wi-Fi to stay on.
        new ChargeMasterDatabase(app).setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", false);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);

        Activity screen = openFromStartButton(0, ActivityBatteryOptimize.class);
        scanUntilDone(screen);

        assertScannedUserApps(screen);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void backIsIgnoredWhileEitherScanRuns() {
        for (Class<? extends Activity> type : List.of(ActivityFastCharging.class, ActivityBatteryOptimize.class)) {
            infoTexts.clear();
            // Null intent, because the screen is built directly rather than from the start button.
            Activity screen = openAndStartScan(type, null);
            // Waits up to 200 rounds of a 20 ms sleep plus 100 ms of idling for the first info
            // text, so back is pressed while the scan is certainly running.
            for (int i = 0; i < 200 && infoTexts.isEmpty(); i++) {
                pause();
                AppStart.idle(100);
            }
            // Both the system back and the screen's own back button must be ignored.
            screen.onBackPressed();
            screen.findViewById(R.id.btn_back).performClick();
            assertFalse(type.getSimpleName(), screen.isFinishing());

            // Once the scan is done, a single back press finishes the screen.
            scanUntilDone(screen);
            screen.onBackPressed();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    private Activity openFromStartButton(int plugged, Class<? extends Activity> expected) {
        // Any plugged value above zero counts as charging.
        int status = plugged > 0 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING;
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(60, plugged, status));
        main.findViewById(R.id.btn_start_fast_charge).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return openAndStartScan(expected, started);
    }

    /** Holds the scan task until the screen is set up, so the test sees it from its first step. */
    private Activity openAndStartScan(Class<? extends Activity> type, Intent intent) {
        // Tasks the screen submits during setup are collected here instead of being run.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Restores the default executor so that later tasks are not captured.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TextView info = screen.findViewById(R.id.tv_fast_charging_content_info);
        info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                infoTexts.add(s.toString());
            }
        });
        // Each held task runs on its own thread; results it posts to the main looper arrive only
        // when the test idles the looper.
        held.forEach(task -> new Thread(task).start());
        return screen;
    }

    private void scanUntilDone(Activity screen) {
        View done = screen.findViewById(R.id.view_done);
        // Up to 400 rounds; if the done view never appears, the assertion below fails.
        for (int i = 0; i < 400 && done.getVisibility() != View.VISIBLE; i++) {
            pause();
            AppStart.idle(100);
        }
        assertEquals(View.VISIBLE, done.getVisibility());
    }

    private void assertScannedUserApps(Activity screen) {
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // getBackgroundPackage reports the last package passed to killBackgroundProcesses,
        // expected to be delta, the last user app installed.
        assertEquals("com.example.delta", shadowOf(am).getBackgroundPackage());
        // At least one user app's name must have been shown, and the system app's name never.
        assertTrue(infoTexts.toString(), infoTexts.stream().anyMatch(text -> text.matches("Scanning (Alpha|Beta|Gamma|Delta)")));
        assertFalse(infoTexts.contains("Scanning System"));
        // Each of the four boost containers must hold exactly one child.
        int[] containers = {R.id.boost_container_1, R.id.boost_container_2, R.id.boost_container_3, R.id.boost_container_4};
        for (int id : containers) {
            assertEquals(1, ((ViewGroup) screen.findViewById(id)).getChildCount());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_done_tick).getVisibility());
    }

    /**
     * Each package gets a label and an icon so the scan has a name and an image to show;
     * FLAG_SYSTEM marks the package the scan must skip.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.RED));
    }

    /**
     * A real 20 ms sleep lets the scan threads make progress between looper idles; an interruption
     * fails the test.
     */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
