/*
 * Checks what the main screen shows for battery broadcasts and what its quick-setting buttons
 * change. Each test launches through AppStart with a sticky battery intent and idles two seconds,
 * then pauses the Choreographer so that animations advance only when idling moves the clock.
 * send() delivers later battery states the same way. Text is read straight from the views, and the
 * three charge-step labels are compared with LIT and DIM. Device state is read back from shadowed
 * system services and Settings.System, and ChargeMasterDatabase values written before launch
 * choose the temperature unit and whether fast charge is on.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.HoloCircularProgressBar;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.ProgressWaveView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Text colour of a charge step that has been reached while charging.
     */
    private static final int LIT = 0xFF00E676;
    /**
     * Text colour of a step not yet reached, and of every step when no charger is plugged in.
     */
    private static final int DIM = 0x99FFFFFF;
    /**
     * Order of the steps, which the values passed to assertSteps and assertShimmering follow.
     */
    private static final int[] STEPS = {R.id.tv_charge_step_fast_charge, R.id.tv_charge_step_full_charge,
            R.id.tv_charge_step_trickle_charge};

    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeMasterDatabase db;
    private ActivityChargeMaster main;

    @Before
    public void setUp() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.clearServerValues();
        db = new ChargeMasterDatabase(app);
    }

    @Test
    public void batteryReadoutShowsLevelChargerTimeTemperatureVoltageAndCapacity() {
        // Temperature is given in tenths of a degree and voltage in millivolts: 312 shows as 31.2
        // °C and 4200 as 4.2.
        launch(ac(40).putExtra("temperature", 312).putExtra("voltage", 4200));

        assertEquals("40", text(R.id.tv_battery_percent));
        assertEquals(40, ((ProgressWaveView) main.findViewById(R.id.wave_view_battery_info)).getProgress());
        assertEquals("AC charging", text(R.id.tv_charging_type));
        assertIcon(R.drawable.ic_power, R.id.img_charging_type);
        assertEquals("Charging time left", text(R.id.tv_time_left));
        // At 40% on AC, 60 missing percent give 93 minutes, 1.55 minutes per percent.
        assertTime("01:33");
        assertEquals("31.2 °C", text(R.id.tv_battery_temp_value) + " " + text(R.id.tv_battery_temp_unit));
        assertEquals("4.2", text(R.id.tv_battery_voltage_value));
        assertEquals("400", text(R.id.tv_battery_capacity_value));
        // The Celsius gauge is the reading over 100: 31.2 / 100 = 0.312.
        assertEquals(0.312f, gauge(R.id.progress_bar_temp), 0.001f);
        assertEquals(0.7f, gauge(R.id.progress_bar_voltage), 0.001f);
        assertEquals(0.4f, gauge(R.id.progress_bar_capacity), 0.001f);
    }

    @Test
    public void timeLeftUsesChargerRatePerMissingPercentAndBatteryRatePerRemainingPercent() {
        // Unplugged at 80%, 880 minutes work out to 11 minutes per remaining percent.
        launch(unplugged(80));
        assertEquals("Time left", text(R.id.tv_time_left));
        assertEquals("Not charging", text(R.id.tv_charging_type));
        assertEquals(View.GONE, main.findViewById(R.id.img_charging_type).getVisibility());
        assertTime("14:40");

        // On USB at 50%, 50 missing percent give 161 minutes, 3.22 per percent.
        send(AppStart.battery(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        assertEquals("USB charging", text(R.id.tv_charging_type));
        assertIcon(R.drawable.ic_usb, R.id.img_charging_type);
        assertTime("02:41");

        // Wireless at 90%: 10 missing percent give 26 minutes.
        send(AppStart.battery(90, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING));
        assertEquals("Charging wirelessly", text(R.id.tv_charging_type));
        assertIcon(R.drawable.ic_wireless, R.id.img_charging_type);
        assertTime("00:26");

        // Full status leaves no time to show.
        send(AppStart.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        assertTime("00:00");
    }

    @Test
    public void fahrenheitUnitConvertsReadingAndScalesGaugeTo212() {
        // False selects Fahrenheit.
        db.setBooleanValue("KEY_TEMP_UNIT_C", false);
        launch(unplugged(75));

        assertEquals("86.9 °F", text(R.id.tv_battery_temp_value) + " " + text(R.id.tv_battery_temp_unit));
        // In Fahrenheit the gauge divides by 212 instead of 100.
        assertEquals(86.9f / 212f, gauge(R.id.progress_bar_temp), 0.001f);
    }

    @Test
    public void chargeStepsWithFastChargeOnFollowLevelBandsAndDimWithoutCharger() {
        // Fast charge is stored as on before launch, yet the steps stay dim while unplugged.
        db.setBooleanValue("KEY_FAST_CHARGE_ENABLE", true);
        launch(unplugged(50));
        assertSteps(DIM, DIM, DIM);

        // At 89% on AC only the fast step is lit and shimmering, the button reads Stop and the
        // full-charge arrow is at half alpha.
        send(ac(89));
        assertEquals("Stop", text(R.id.tv_btn_start_fast_charge));
        assertSteps(LIT, DIM, DIM);
        assertEquals(0.5f, main.findViewById(R.id.img_arrow_full).getAlpha(), 0f);
        assertShimmering(true, false, false);
        // 90% lights the full-charge step and moves the shimmer to it; 95% does the same for the
        // trickle step.
        send(ac(90));
        assertSteps(LIT, LIT, DIM);
        assertShimmering(false, true, false);
        send(ac(95));
        assertSteps(LIT, LIT, LIT);
        assertShimmering(false, false, true);
        // Full status keeps all steps lit but stops every shimmer.
        send(AppStart.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        assertSteps(LIT, LIT, LIT);
        assertShimmering(false, false, false);
        // Unplugging dims all steps, and the button reads Optimize.
        send(unplugged(100));
        assertSteps(DIM, DIM, DIM);
        assertEquals("Optimize", text(R.id.tv_btn_start_fast_charge));
    }

    @Test
    public void startButtonTogglesFastChargeWithChargerAndOpensOptimizeWithout() {
        launch(ac(60));

        // With a charger, the first press turns fast charge on and opens ActivityFastCharging; the
        // second turns it off, starts nothing and sets the label back to Start.
        click(R.id.btn_start_fast_charge);
        assertTrue(db.getBooleanValue("KEY_FAST_CHARGE_ENABLE"));
        assertEquals(ActivityFastCharging.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.btn_start_fast_charge);
        assertFalse(db.getBooleanValue("KEY_FAST_CHARGE_ENABLE"));
        assertNull(nextStarted());
        assertEquals("Start", text(R.id.tv_btn_start_fast_charge));

        send(unplugged(60));
        // Without a charger, the press opens ActivityBatteryOptimize and leaves the flag off.
        click(R.id.btn_start_fast_charge);
        assertFalse(db.getBooleanValue("KEY_FAST_CHARGE_ENABLE"));
        assertEquals(ActivityBatteryOptimize.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void issueHintCountsRunningNonSystemAppsFourSecondsAfterMainScreen() {
        // Async tasks run on the calling thread, so the app count is ready by the time the hint
        // shows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.chat", 0);
        install("com.example.game", 0);
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        // Only chat (two processes, one package) and game count: the phone package is a system app
        // and removed is not installed, which gives 2.
        runServices("com.example.chat", "com.example.chat:push", "com.example.game:remote",
                "com.android.phone", "com.example.removed");

        main = AppStart.launchMain(unplugged(70));
        View hint = main.findViewById(R.id.view_charge_issue);
        // Hidden right after launch; it appears only after further idling.
        assertNotEquals(View.VISIBLE, hint.getVisibility());
        AppStart.idle(500);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("2", text(R.id.tv_charge_issue_count));
    }

    @Test
    public void quickTogglesFlipWifiBluetoothSyncCycleSoundAndOpenDataAndGpsSettings() {
        // Starting state: Wi-Fi on, Bluetooth off, sync on and ringer silent, so each toggle has a
        // visible effect.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ContentResolver.setMasterSyncAutomatically(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        launch(unplugged(70));

        // Each toggle flips its state, and its icon drops to 0.5 alpha when off and returns to 1
        // when on.
        click(R.id.button_setting_wifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0.5f, main.findViewById(R.id.ic_button_setting_wifi).getAlpha(), 0f);
        click(R.id.button_setting_bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1f, main.findViewById(R.id.ic_button_setting_bluetooth).getAlpha(), 0f);
        click(R.id.button_setting_sync);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(0.5f, main.findViewById(R.id.ic_button_setting_sync).getAlpha(), 0f);

        // Without notification-policy access the ringer stays silent and the access settings
        // screen opens instead.
        click(R.id.button_setting_sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, startedAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        int[] icons = {R.drawable.ic_vibration, R.drawable.ic_volume_on, R.drawable.ic_silent};
        // Ringer modes are 0 silent, 1 vibrate and 2 normal, so (i + 1) % 3 steps through vibrate,
        // normal, silent, and the icon follows the new mode.
        for (int i = 0; i < 3; i++) {
            click(R.id.button_setting_sound);
            assertEquals((i + 1) % 3, audio.getRingerMode());
            assertIcon(icons[i], R.id.ic_button_setting_sound);
        }

        // Data and GPS only open their settings screens.
        click(R.id.button_setting_data);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, startedAction());
        click(R.id.button_setting_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedAction());
    }

    @Test
    public void brightnessCyclesAutoEightyFiftyTwentyFiveAndTimeoutCyclesFifteenSecondsToThirtyMinutes() {
        // Starts with automatic brightness and a 45-second timeout, a value outside the timeout
        // cycle.
        putSystemInt("screen_brightness_mode", 1);
        putSystemInt("screen_off_timeout", 45000);
        launch(unplugged(70));

        // 80%, 50% and 25% of 255, truncated, give 204, 127 and 63; each press also sets mode 0,
        // manual.
        int[] levels = {204, 127, 63};
        int[] icons = {R.drawable.ic_brightness_high, R.drawable.ic_brightness_medium, R.drawable.ic_brightness_low};
        for (int i = 0; i < levels.length; i++) {
            click(R.id.button_setting_brightness);
            assertEquals(0, systemInt("screen_brightness_mode"));
            assertEquals(levels[i], systemInt("screen_brightness"));
            assertIcon(icons[i], R.id.ic_button_setting_brightness);
        }
        // A fourth press returns to automatic brightness.
        click(R.id.button_setting_brightness);
        assertEquals(1, systemInt("screen_brightness_mode"));
        assertIcon(R.drawable.ic_brightness_auto, R.id.ic_button_setting_brightness);

        // 45s is shown as stored; the next press goes to 15s, the first value of the cycle, and
        // after 30m the cycle wraps back to 15s.
        assertEquals("45s", text(R.id.tv_setting_time_out));
        int[] timeouts = {15000, 30000, 60000, 120000, 300000, 600000, 1800000, 15000};
        String[] labels = {"15s", "30s", "1m", "2m", "5m", "10m", "30m", "15s"};
        for (int i = 0; i < timeouts.length; i++) {
            click(R.id.button_setting_time_out);
            assertEquals(timeouts[i], systemInt("screen_off_timeout"));
            assertEquals(labels[i], text(R.id.tv_setting_time_out));
        }
    }

    private static Intent ac(int level) {
        return AppStart.battery(level, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
    }

    private static Intent unplugged(int level) {
        return AppStart.battery(level, 0, BATTERY_STATUS_DISCHARGING);
    }

    private void launch(Intent battery) {
        main = AppStart.launchMain(battery);
        AppStart.idle(2000);
        // Frames then wait for the clock, so the shimmer is seen running instead of already ended.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Sticky like the launch intent; 500 ms of idling lets the receiver run and the views update.
     */
    private void send(Intent battery) {
        app.sendStickyBroadcast(battery);
        AppStart.idle(500);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppStart.idle(100);
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Null when nothing was started, so a missing start fails on the comparison rather than with
     * an exception.
     */
    private String startedAction() {
        Intent started = nextStarted();
        return started == null ? null : started.getAction();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private float gauge(int id) {
        return ((HoloCircularProgressBar) main.findViewById(id)).getProgress();
    }

    private int systemInt(String name) {
        // Returns -1 when the setting is unset.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private void putSystemInt(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    private void assertTime(String hoursMinutes) {
        assertEquals(hoursMinutes, text(R.id.tv_time_h) + ":" + text(R.id.tv_time_m));
    }

    /**
     * The icon must be visible and created from the given drawable resource.
     */
    private void assertIcon(int drawable, int id) {
        ImageView view = main.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private void assertSteps(int... colors) {
        for (int i = 0; i < STEPS.length; i++) {
            assertEquals(colors[i], ((TextView) main.findViewById(STEPS[i])).getCurrentTextColor());
        }
    }

    /**
     * A step counts as shimmering when its gradient moves during 50 ms of idling; with the
     * Choreographer paused in launch, frames come only with the clock, so only a running animation
     * moves it.
     */
    private void assertShimmering(boolean... shimmering) {
        for (int i = 0; i < STEPS.length; i++) {
            ShimmerTextView step = main.findViewById(STEPS[i]);
            float before = step.getGradientX();
            AppStart.idle(50);
            assertEquals("step " + i + " shimmering", shimmering[i], step.getGradientX() != before);
        }
    }

    /**
     * No label is set; only the flags matter to the app count.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The package is the part of the process name before ":", so chat:push belongs to chat; each
     * service gets a Worker component in that package.
     */
    private void runServices(String... processes) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String process : processes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            String packageName = process.split(":")[0];
            info.service = new ComponentName(packageName, packageName + ".Worker");
            info.process = process;
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }
}
