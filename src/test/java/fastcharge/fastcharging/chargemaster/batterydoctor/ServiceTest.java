/*
 * Exercises the battery service end to end. Each test starts the service the way the app does,
 * then sends battery changes as sticky broadcasts and screen events as plain broadcasts. Results
 * are read from the stored ChargeMasterDatabase values, the foreground notification, the queue of
 * started activities, the created media players and the recorded background kills. Every helper
 * that sends a broadcast calls AppStart.idle(0) before returning, and tests move time with
 * AppStart.idle to place events minutes apart for the service's timing rules.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.service.MyAppService;

/**
 * The service package is instrumented so that its System.currentTimeMillis follows the idled clock,
 * which starts at a real date because the service takes a stored 0 as "never".
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "fastcharge.fastcharging.chargemaster.batterydoctor.service", shadows = ServiceTest.KillRecorder.class)
public class ServiceTest {

    /**
     * One minute in milliseconds, for the delays passed to AppStart.idle.
     */
    private static final long MINUTE = 60_000;
    /**
     * Short aliases for the plug types and statuses passed to battery(level, plugged, status);
     * plugged 0 means running on battery.
     */
    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC, USB = BatteryManager.BATTERY_PLUGGED_USB,
            WIRELESS = BatteryManager.BATTERY_PLUGGED_WIRELESS, CHARGING = BatteryManager.BATTERY_STATUS_CHARGING,
            FULL = BatteryManager.BATTERY_STATUS_FULL;

    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static because tests cannot reach the shadow instance the service uses; reset clears it
         * before every test.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in reset, so its size counts the MediaPlayer instances the
     * service has made, one per full-charge reminder in these tests.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Reads the values the service stores; tests also write settings here before triggering the
     * service.
     */
    private final ChargeMasterDatabase db = new ChargeMasterDatabase(app);

    @Before
    public void reset() {
        KillRecorder.killed.clear();
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        // Runs AsyncTask work inline on the calling thread, so work the app does in a task is
        // finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow
        // player can be prepared and started instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Launches the main screen, leaves it and starts the service it asked for. */
    private void startService(int level) {
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // getNextStartedService returns the intent sent by the paused screen, so the service
        // starts from the app's own request.
        ServiceController<MyAppService> controller =
                Robolectric.buildService(MyAppService.class, shadowOf(app).getNextStartedService());
        // Filled before create and startCommand, so the whitelist is in place before any of the
        // service's lifecycle code runs.
        controller.get().whitelist.add("com.white");
        // Passes no flags and start id 1.
        controller.create().startCommand(0, 1);
        AppStart.idle(0);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop screens opened so far
        }
    }

    private void battery(int level, int plugged, int status) {
        // A sticky broadcast stays held by the system, so both the service's receiver and any
        // later registerReceiver for battery changes see this latest state.
        app.sendStickyBroadcast(AppStart.battery(level, plugged, status));
        AppStart.idle(0);
    }

    private void unplug(int level) {
        battery(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        AppStart.idle(0);
    }

    private String opened() {
        // Each call consumes one queued start and returns null when none is left. The extra
        // defaults to true when absent, so the " no splash" suffix marks only an intent that sets
        // EXTRA_SHOW_FLASH_SCREEN to false.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName()
                + (intent.getBooleanExtra("EXTRA_SHOW_FLASH_SCREEN", true) ? "" : " no splash");
    }

    private Notification notification() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MyAppService.notificationId);
        // Fails unless the notification carries the foreground-service flag, so every caller also
        // checks that the service is in the foreground.
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        return notification;
    }

    private List<String> notificationTexts() {
        // The RemoteViews are inflated into a throwaway FrameLayout parent so their text views can
        // be read; the list order is percent, temperature, status line.
        View view = notification().contentView.apply(app, new FrameLayout(app));
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tv_battery_percent, R.id.tv_battery_temp, R.id.tv_tool_bar_content}) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void notificationShowsBatteryOnBatteryAndTapOpensMainScreen() throws Exception {
        startService(50);

        assertEquals(Arrays.asList("50%", "30.5°C", "Time remaining: 09h 10m"), notificationTexts());
        // The content intent starts the main screen with its default splash, so opened() returns
        // the bare class name.
        notification().contentIntent.send();
        assertEquals(ActivityChargeMaster.class.getName(), opened());
    }

    @Test
    public void notificationRefreshesWithTimeToFullInFahrenheitAndFullText() {
        startService(50);
        // Fahrenheit is stored before the next update; 86.9 is the 30.5 °C reading converted, 30.5
        // × 1.8 + 32.
        db.setBooleanValue("KEY_TEMP_UNIT_C", false);

        battery(80, USB, CHARGING);
        assertEquals(Arrays.asList("80%", "86.9°F", "Time to full: 01h 06m"), notificationTexts());
        battery(100, AC, FULL);
        assertEquals("Battery is full", notificationTexts().get(2));
    }

    @Test
    public void chargingSessionIsRecordedOnUnplugAsHealthy() {
        startService(40);
        // Timeline: plugged at 40% at minute 0, 70% at minute 20, FULL at minute 30, unplugged at
        // minute 50. That gives 50 minutes in total, 30 from plug-in to full and 20 kept plugged
        // after full, which is counted as healthy.
        battery(40, USB, CHARGING);
        AppStart.idle(20 * MINUTE);
        battery(70, USB, CHARGING);
        AppStart.idle(10 * MINUTE);
        battery(100, USB, FULL);
        AppStart.idle(20 * MINUTE);
        unplug(100);

        assertEquals(Arrays.asList("USB", "0h 50m", "From 40% to 100%", "0h 30m", "0h 20m"), Arrays.asList(
                db.getStringValue("KEY_LAST_CHARGING_MODE"), db.getStringValue("KEY_DURATION"), db.getStringValue("KEY_QUANTITY"),
                db.getStringValue("KEY_DURATION_FULL_CHARGE"), db.getStringValue("KEY_TIME_OVERCHARGED")));
        assertEquals(Arrays.asList(0L, 1L, 0L), counts());
        assertTrue(db.getBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "CHARGE_MASTER_HISTORY_UPDATED".equals(i.getAction())));
    }

    /**
     * Session totals in the order normal, healthy, over.
     */
    private List<Long> counts() {
        return Arrays.asList(db.getLongValue("KEY_STATUS_NORMAL"), db.getLongValue("KEY_STATUS_HEALTHY"), db.getLongValue("KEY_STATUS_OVER"));
    }

    @Test
    public void sessionsNeverFullAreNormalFullOverThirtyMinutesAreOver() {
        // Three sessions run in one test, so each counts() check shows what the latest one added.
        // A session that never reaches FULL is normal and stores "No record" for both full-charge
        // times.
        startService(50);
        battery(50, WIRELESS, CHARGING);
        AppStart.idle(10 * MINUTE);
        unplug(60);
        assertEquals(Arrays.asList("WIRELESS", "No record", "No record"), Arrays.asList(db.getStringValue("KEY_LAST_CHARGING_MODE"),
                db.getStringValue("KEY_TIME_OVERCHARGED"), db.getStringValue("KEY_DURATION_FULL_CHARGE")));
        assertEquals(Arrays.asList(1L, 0L, 0L), counts());

        // Already full at plug-in and unplugged 29 minutes later, just under the limit, so the
        // session counts as healthy.
        battery(100, AC, FULL);
        AppStart.idle(29 * MINUTE);
        unplug(100);
        assertEquals("AC", db.getStringValue("KEY_LAST_CHARGING_MODE"));
        assertEquals(Arrays.asList(1L, 1L, 0L), counts());

        // The repeated FULL broadcast 20 minutes in does not restart the full timer, so the time
        // after full is 20 + 11 = 31 minutes, which is over. The second unplug, made while already
        // unplugged, records nothing, so every count stays at one.
        battery(100, AC, FULL);
        AppStart.idle(20 * MINUTE);
        battery(100, AC, FULL);
        AppStart.idle(11 * MINUTE);
        unplug(100);
        unplug(99);
        assertEquals("0h 31m", db.getStringValue("KEY_TIME_OVERCHARGED"));
        assertEquals(Arrays.asList(1L, 1L, 1L), counts());
    }

    @Test
    public void plugInOpensFastChargingScreenOncePerPlugIn() {
        startService(50);
        // With fast charge on, a further charging update while still plugged opens nothing; only
        // an unplug followed by a new plug-in, of any type, opens the screen again.
        db.setBooleanValue("KEY_FAST_CHARGE_ENABLE", true);

        battery(50, AC, CHARGING);
        assertEquals(ActivityFastCharging.class.getName(), opened());
        battery(51, AC, CHARGING);
        assertNull(opened());
        unplug(51);
        battery(51, USB, CHARGING);
        assertEquals(ActivityFastCharging.class.getName(), opened());
    }

    @Test
    public void mainScreenOpensWithoutSplashWhenFastChargeOffOrOnScreenOnButNotWhenAppHasTask() {
        // With fast charge left off, screen-on while unplugged opens nothing. Plug-in and
        // screen-on while plugged both open the main screen without its splash.
        String mainNoSplash = ActivityChargeMaster.class.getName() + " no splash";
        startService(50);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(opened());

        battery(50, AC, CHARGING);
        assertEquals(mainNoSplash, opened());
        battery(51, AC, CHARGING);
        assertNull(opened());
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(mainNoSplash, opened());

        // Once the task list shows a task based on the main screen, neither a fresh plug-in nor
        // screen-on opens it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ActivityChargeMaster.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        unplug(51);
        battery(51, AC, CHARGING);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(opened());
    }

    private void runningServices(String... processes) {
        // The part of each process name before ':' becomes the fake service's package, so
        // "pkg:remote" belongs to pkg.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String process : processes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.process = process;
            info.service = new ComponentName(process.split(":")[0], "Svc");
            services.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
    }

    @Test
    public void plugInKillsOtherPackagesButNotOwnOrWhitelisted() {
        startService(50);
        // The app's own ":remote" process and the whitelisted package are skipped; both com.other
        // entries share one package and yield a single kill.
        runningServices(app.getPackageName() + ":remote", "com.white", "com.other:sync", "com.other");

        battery(50, AC, CHARGING);
        assertEquals(Collections.singletonList("com.other"), KillRecorder.killed);
    }

    @Test
    public void cleanupRunsOnScreenOffAndAtMostEveryFiveMinutesWhilePlugged() {
        startService(50);
        runningServices("com.first");
        // Screen-off cleans up on every broadcast, with no wait between runs.
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(Collections.singletonList("com.first"), KillRecorder.killed);
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(Arrays.asList("com.first", "com.first"), KillRecorder.killed);

        // The six-minute wait puts the plug-in more than five minutes after the screen-off
        // cleanups. The update four minutes after plug-in does not clean up, but the one six
        // minutes after does, so plugged cleanup waits at least five minutes.
        AppStart.idle(6 * MINUTE);
        battery(50, AC, CHARGING);
        runningServices("com.second");
        AppStart.idle(4 * MINUTE);
        battery(52, AC, CHARGING);
        assertFalse(KillRecorder.killed.contains("com.second"));
        AppStart.idle(2 * MINUTE);
        battery(53, AC, CHARGING);
        assertTrue(KillRecorder.killed.contains("com.second"));
    }

    @Test
    public void fullAndPluggedPlaysReminderWithVibration() {
        startService(90);
        // A charging update below full creates no player; FULL while plugged then starts one,
        // vibrates for 300 ms and raises the music stream to its maximum.
        battery(95, AC, CHARGING);
        assertTrue(players.isEmpty());

        battery(100, AC, FULL);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void reminderRepeatsAfterTenMinutesResetsOnUnplugAndHonoursSetting() {
        startService(100);
        // FULL while on battery plays nothing.
        battery(100, 0, FULL);
        assertTrue(players.isEmpty());
        battery(100, AC, FULL);
        // A FULL update 9 minutes after the first reminder plays nothing and one 11 minutes after
        // plays again, so reminders repeat no sooner than ten minutes apart.
        AppStart.idle(9 * MINUTE);
        battery(100, AC, FULL);
        assertEquals(1, players.size());
        AppStart.idle(2 * MINUTE);
        battery(100, AC, FULL);
        assertEquals(2, players.size());

        // Unplugging clears the wait, so the next plugged FULL plays at once, even on USB.
        unplug(100);
        battery(100, USB, FULL);
        assertEquals(3, players.size());

        // With the reminder setting stored off, a fresh plug-in at full plays nothing.
        db.setBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER", false);
        unplug(100);
        battery(100, USB, FULL);
        assertEquals(3, players.size());
    }
}
