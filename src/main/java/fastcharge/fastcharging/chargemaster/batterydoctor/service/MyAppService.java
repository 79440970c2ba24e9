/*
 * Runs as a sticky foreground service that keeps an ongoing battery notification and a record of
 * charging sessions. One receiver is registered for battery-changed, screen-on, screen-off and
 * user-present broadcasts. Each battery change copies plug type, level, temperature and status
 * into the static fields of BatteryState. It then redraws the notification from those fields and
 * updates the session data kept in ChargeMasterDatabase. The same update may open a screen once
 * per plug-in, start a throttled background cleanup that kills other packages' background
 * processes, and play a full-charge alert at most every ten minutes. Flags stored in the database,
 * such as KEY_IS_CHARGING and KEY_FAST_CHARGE_STARTED, carry state from one broadcast to the next.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import fastcharge.fastcharging.chargemaster.batterydoctor.ActivityChargeMaster;
import fastcharge.fastcharging.chargemaster.batterydoctor.ActivityFastCharging;
import fastcharge.fastcharging.chargemaster.batterydoctor.R;
import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.AppUtils;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.BatteryState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MyAppService extends Service {
    /**
     * Passed to both startForeground and notify, so both calls address the same notification and
     * each refresh replaces it rather than adding another.
     */
    public static int  notificationId = 1101;
    /**
     * Used as the channel id both when building the notification and when creating the channel on
     * Android 8.0 and later, so the two must match.
     */
    public static String channelId = "Charge Master";
    /**
     * Created in onCreate. Every method that reads it, including the receiver, assumes onCreate
     * has already run.
     */
    private ChargeMasterDatabase settings;
    /**
     * Time in milliseconds of the last full-charge alert. A value of 0 means no alert has played
     * since the last unplug, so the next full, plugged-in reading alerts at once.
     */
    private long lastReminderTime = 0L;
    private AudioManager audioManager;
    /**
     * Only one player is held. A new alert stops and releases the previous player first, and
     * onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Names that CleanupTask compares exactly and case-sensitively against package or process
     * names; any match is not killed.
     */
    public ArrayList<String> whitelist = new ArrayList<>();
    /**
     * Holds the most recent cleanup task so runProcessCleanup can tell whether it is still
     * running.
     */
    private CleanupTask cleanupTask;

    /**
     * Any status other than CHARGING or FULL counts as "not charging". If the stored
     * KEY_IS_CHARGING flag was true, that moment ends a session, and its summary and health
     * counters are written. CHARGING or FULL opens a session only when none is open, so repeated
     * broadcasts during one charge keep the original start time, mode and level.
     */
    private void recordChargingState(int charge_status) {
        if (charge_status != BatteryManager.BATTERY_STATUS_CHARGING && charge_status != BatteryManager.BATTERY_STATUS_FULL) {
            if (this.settings.getBooleanValue("KEY_IS_CHARGING")) {
                String duration = "";
                // Measured from KEY_TIME_START, which was written by the first charging broadcast
                // of this session.
                long sessionDuration = System.currentTimeMillis() - this.settings.getLongValue("KEY_TIME_START");
                this.settings.setStringValue("KEY_LAST_CHARGING_MODE", this.settings.getStringValue("KEY_CHARGING_MODE"));
                duration = AppUtils.formatDuration(sessionDuration);
                this.settings.setStringValue("KEY_DURATION", duration);
                // For example, a session that started at 35% and ends at 90% stores "<from> 35%
                // <to> 90%", using the localized words for from and to.
                this.settings.setStringValue("KEY_QUANTITY",getString(R.string.new_from) + " " + this.settings.getLongValue("KEY_LEVEL_START_CHARGE") + "% " + getString(R.string.new_to) + " " + BatteryState.level + "%");
                // Set to true only here, when a session ends. Every charging broadcast clears it
                // again at the end of the else branch.
                this.settings.setBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP", true);
                // A broadcast with a custom action lets other components know that the stored
                // history changed.
                Intent intent = new Intent();
                intent.setAction("CHARGE_MASTER_HISTORY_UPDATED");
                sendBroadcast(intent);

                // KEY_IS_REALLY_FULL means a FULL status was seen during this session. It stays
                // true even if the status later drops back to CHARGING while the charger is still
                // connected.
                if (this.settings.getBooleanValue("KEY_IS_REALLY_FULL")) {
                    long overchargeDuration = System.currentTimeMillis() - this.settings.getLongValue("KEY_TIME_REALLY_FULL");
                    // 1800000 ms is 30 minutes. For example, a 90-minute session that reached full
                    // after 50 minutes spent 40 minutes (2,400,000 ms) full, so KEY_STATUS_OVER is
                    // incremented.
                    if (overchargeDuration > 1800000) {
                        // The counters are stored as long values and narrowed to int for the
                        // increment.
                        int status_over_count = (int) this.settings.getLongValue("KEY_STATUS_OVER");
                        status_over_count++;
                        this.settings.setLongValue("KEY_STATUS_OVER", status_over_count);
                    } else {
                        int status_healthy_count = (int) this.settings.getLongValue("KEY_STATUS_HEALTHY");
                        status_healthy_count++;
                        this.settings.setLongValue("KEY_STATUS_HEALTHY", status_healthy_count);
                    }

                    // The time to reach full is the session length minus the time spent full. In
                    // the example above, that is 90 − 40 = 50 minutes.
                    this.settings.setStringValue("KEY_DURATION_FULL_CHARGE", AppUtils.formatDuration(sessionDuration - overchargeDuration));
                    this.settings.setStringValue("KEY_TIME_OVERCHARGED", AppUtils.formatDuration(overchargeDuration));
                } else {
                    // The session ended before reaching full. Both full-charge fields get
                    // placeholder text, and the session counts as normal.
                    this.settings.setStringValue("KEY_TIME_OVERCHARGED", getString(R.string.du_no_charger_record));
                    this.settings.setStringValue("KEY_DURATION_FULL_CHARGE", getString(R.string.du_no_charger_record));
                    int status_normal_count = (int) this.settings.getLongValue("KEY_STATUS_NORMAL");
                    status_normal_count++;
                    this.settings.setLongValue("KEY_STATUS_NORMAL", status_normal_count);
                }
            }
            // These flags are cleared on every non-charging broadcast, so the next plug-in always
            // opens a fresh session.
            this.settings.setBooleanValue("KEY_IS_REALLY_FULL", false);
            this.settings.setBooleanValue("KEY_IS_CHARGING", false);
        } else {
            String mode = "";

            // Only the first charging broadcast of a session records the start time, mode and
            // starting level.
            if (!this.settings.getBooleanValue("KEY_IS_CHARGING")) {
                this.settings.setLongValue("KEY_TIME_START", System.currentTimeMillis());

                // A plugged value other than AC, USB or wireless leaves the mode as an empty
                // string.
                if (BatteryState.plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    mode = "AC";
                } else if (BatteryState.plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    mode = "USB";
                } else if (BatteryState.plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    mode = "WIRELESS";
                }

                this.settings.setStringValue("KEY_CHARGING_MODE", mode);
                this.settings.setLongValue("KEY_LEVEL_START_CHARGE", BatteryState.level);
            }

            if (charge_status == BatteryManager.BATTERY_STATUS_FULL) {
                // Only the first FULL broadcast records the time. Later FULL broadcasts keep it,
                // so the time spent full is measured from the first moment the battery was full.
                if (!this.settings.getBooleanValue("KEY_IS_REALLY_FULL")) {
                    this.settings.setLongValue("KEY_TIME_REALLY_FULL", System.currentTimeMillis());
                }

                this.settings.setBooleanValue("KEY_IS_REALLY_FULL", true);
            }

            this.settings.setBooleanValue("KEY_IS_CHARGING", true);
            this.settings.setBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP", false);
        }
    }
    /**
     * Builds the notification from the current BatteryState values. On Android 8.0 and later it
     * creates the channel before posting. startForeground keeps the service in the foreground, and
     * notify replaces the existing notification. It is called on every battery change, which keeps
     * the displayed values current.
     */
    private void showNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = getApplicationContext();
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            String description = "description";
            createChannel(context, channelId, name, importance, description);
        }
        startForeground(notificationId, notification);
        notificationManager.notify(notificationId, notification);
    }
    /**
     * Fills a custom RemoteViews layout with the level, the temperature and a time estimate.
     * Tapping it opens ActivityChargeMaster. As a side effect, it writes
     * BatteryState.msPerPercent, which other code may read.
     */
    private Notification buildNotification() {
        Intent notificationIntent = new Intent(this, ActivityChargeMaster.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.fast_charge_notify);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.view_notification_toolbar);
        views.setTextViewText(R.id.tv_battery_percent, String.format("%d", BatteryState.level) + "%");

        // When KEY_TEMP_UNIT_C is true, Celsius is shown; otherwise the value is converted to
        // Fahrenheit.
        boolean useCelsius = settings.getBooleanValue("KEY_TEMP_UNIT_C");

        if (useCelsius) {
            views.setTextViewText(R.id.tv_battery_temp, String.format("%.1f°C", BatteryState.temperature));
        }
        else {
            // Fahrenheit is 32 + C × 1.8. For example, 30.5°C is shown as 86.9°F.
            views.setTextViewText(R.id.tv_battery_temp, String.format("%.1f°F", 32 + BatteryState.temperature*1.8f));
        }

        // The estimate uses a fixed rate per plug type rather than a measured rate. Unplugged (0)
        // and unknown plug types both use 660000 ms, which is 11 minutes per percent.
        if (BatteryState.status != BatteryManager.BATTERY_STATUS_FULL) {
            switch (BatteryState.plugged) {
                case 0:
                    BatteryState.msPerPercent = 660000.0F;
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    BatteryState.msPerPercent = 92000.0F;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    BatteryState.msPerPercent = 190000.0F;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    BatteryState.msPerPercent = 145000.0F;
                    break;
                default:
                    BatteryState.msPerPercent = 660000.0F;
                    break;
            }
            // if is charging
            if (BatteryState.plugged > 0) {
                // The cast applies only to msPerPercent, so the multiplication is done in int. The
                // +1 counts the current percent. For example, on AC at 80%: 92000 × 21 = 1,932,000
                // ms, which is shown as "00h 32m". The largest charging case, USB at 0%, gives
                // 19,190,000 ms, which fits in an int.
                int chargeTimeLeft = (int) BatteryState.msPerPercent * (100 - BatteryState.level + 1);
                views.setTextViewText(R.id.tv_tool_bar_content, getText(R.string.sm_battery_estimated_time_remaining_battery)
                        + ": " + String.format("%02d", chargeTimeLeft / (1000 * 60 * 60)) + "h "
                        + String.format("%02d", (chargeTimeLeft % (1000 * 60 * 60)) / (1000 * 60)) + "m"
                );
            } else {
                // on battery: estimated time until the battery is empty
                int time = (int) BatteryState.msPerPercent * BatteryState.level;
                // For example, on battery at 50%: 660000 × 50 = 33,000,000 ms. That is 9 whole
                // hours with 600,000 ms left over, so it is shown as "09h 10m".
                views.setTextViewText(R.id.tv_tool_bar_content, getText(R.string.sm_battery_circle_container_top_description)
                        + ": " + String.format("%02d", time / (1000 * 60 * 60)) + "h "
                        + String.format("%02d", (time % (1000 * 60 * 60)) / (1000 * 60)) + "m"
                );
            }
        } else {
            // battery is fully charged, so display a message instead of the remaining time
            views.setTextViewText(R.id.tv_tool_bar_content, getText(R.string.new_battery_full));
        }

        // setContent makes the custom layout the notification's body instead of the standard title
        // and text.
        builder.setContent(views);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }
    /**
     * Releases any earlier player, raises the music stream to its maximum volume, plays the
     * bundled sound once and vibrates for 300 ms. Any exception, such as a missing asset, is
     * printed and swallowed, so a failed alert does not reach the receiver.
     */
    private void playFullChargeAlert() {
        // requires the android.permission.VIBRATE permission
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                // Sets the device's music stream volume itself, not just the player's volume, so
                // the sound plays at full volume whatever level the user had chosen.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }

            mediaPlayer = new MediaPlayer();
            // The asset is stored inside the APK, so the player needs the file descriptor together
            // with the start offset and length of that entry.
            AssetFileDescriptor afd = getAssets().openFd("soft-bells.ogg");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() blocks until the player is ready, and it runs on the thread that delivered
            // the broadcast.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();

            Vibrator vibrator = (Vibrator) getApplication().getApplicationContext().getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(300);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Each call starts a fresh cleanup unless the previous one is still running.
     */
    private void runProcessCleanup() {
        // An AsyncTask instance can be executed only once, so a new task object is created for
        // each run.
        if (this.cleanupTask == null || this.cleanupTask.getStatus() != AsyncTask.Status.RUNNING) {
            this.cleanupTask = new CleanupTask();
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            this.cleanupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        // This must come before the receiver is registered. Registering for the sticky
        // ACTION_BATTERY_CHANGED broadcast delivers the last battery intent right away, and the
        // receiver reads settings.
        settings = new ChargeMasterDatabase(getApplicationContext());

        // The same receiver object is registered four times with separate filters. The single
        // unregisterReceiver call in onDestroy removes all four registrations.
        this.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        this.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        this.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the superclass result. By default, Service returns START_STICKY, which asks the
        // system to recreate the service after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // Removes every filter registered for this receiver in onCreate.
        this.unregisterReceiver(this.batteryReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never requested.
        return false;
    }

    public void startFastChargeActivity() {
        Intent dialogIntent = new Intent(this, ActivityFastCharging.class);
        // A service has no activity task of its own, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }
    /**
     * Requires Android 8.0 or later; the caller checks the SDK level first. Creating a channel
     * with an id that already exists does not add a second channel; it only updates the name and
     * description, so calling this on every refresh is harmless.
     */
    public final void registerChannel(Context context,
                                      NotificationChannel channel) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public final void createChannel(Context context, String channelId, String name,
                                    int importance, String description) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        registerChannel(context, channel);
    }
    public void startMainActivity() {
        Intent dialogIntent = new Intent(this, ActivityChargeMaster.class);
        // Sets EXTRA_SHOW_FLASH_SCREEN to false, the same extra used by the screen-on branch of
        // the receiver.
        dialogIntent.putExtra("EXTRA_SHOW_FLASH_SCREEN", false);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }
    /**
     * Returns true if any listed task, not only the top task, has a base activity from this
     * package. Since Android 5.0, getRunningTasks reports only the caller's own tasks.
     */
    public boolean isAppInForeground() {
        boolean isForeground = false;
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        Iterator<RunningTaskInfo> iterator = recentTasks.iterator();
        while (iterator.hasNext()) {
            RunningTaskInfo task = iterator.next();
            if (getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * Created when the service object is constructed and registered in onCreate. The branches are
     * chosen by the intent's action.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Nothing is done unless the context, the intent and the application context are all
            // present.
            if (context != null && intent != null && getApplicationContext() != null) {
                try {
                    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // The defaults are 0 for plugged, meaning on battery, and -1 for status,
                        // which matches no BatteryManager status constant.
                        BatteryState.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                        BatteryState.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, so a value
                        // of 305 becomes 30.5.
                        BatteryState.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                        BatteryState.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);


                        // Both calls read the BatteryState values set just above, so they must run
                        // after those assignments.
                        showNotification();
                        recordChargingState(BatteryState.status);

                        if (BatteryState.plugged >= 1) {
                            if (!isAppInForeground()) {
                                // At most one screen opens per plug-in. The fast-charge screen
                                // opens if KEY_FAST_CHARGE_ENABLE is set; otherwise the main
                                // screen opens. Each sets its own flag, and both flags are cleared
                                // on unplug just below.
                                if (!settings.getBooleanValue("KEY_FAST_CHARGE_STARTED") && settings.getBooleanValue("KEY_FAST_CHARGE_ENABLE")) {
                                    startFastChargeActivity();
                                    settings.setBooleanValue("KEY_FAST_CHARGE_STARTED", true);
                                } else if (!settings.getBooleanValue("KEY_FAST_APP_STARTED") && !settings.getBooleanValue("KEY_FAST_CHARGE_ENABLE")) {
                                    startMainActivity();
                                    settings.setBooleanValue("KEY_FAST_APP_STARTED", true);
                                }
                            }
                        }

                        if (BatteryState.plugged == 0) {
                            settings.setBooleanValue("KEY_FAST_CHARGE_STARTED", false);
                            settings.setBooleanValue("KEY_FAST_APP_STARTED", false);
                        }

                        // Cleanup runs at most once every 5 minutes (300000 ms) while plugged in.
                        // The timestamp is stored in settings rather than in a field.
                        if (BatteryState.plugged >= 1 && (System.currentTimeMillis() - settings.getLongValue("KEY_TIME_FAST_CHARGE_OPTIMIZE") > 1000 * 60 * 5)) {
                            runProcessCleanup();
                            settings.setLongValue("KEY_TIME_FAST_CHARGE_OPTIMIZE", System.currentTimeMillis());
                        }

                        // 1000 × 60 × 10 is 600000 ms. For example, FULL broadcasts at t and at t
                        // + 4 minutes give one alert, and the first FULL broadcast after t + 10
                        // minutes gives another.
                        if (BatteryState.status == BatteryManager.BATTERY_STATUS_FULL && BatteryState.plugged >= 1 && settings.getBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER")) {
                            if (System.currentTimeMillis() - lastReminderTime > 1000 * 60 * 10) {
                                lastReminderTime = System.currentTimeMillis();
                                playFullChargeAlert();
                            }
                        }

                        // Resetting this on unplug lets the next full charge alert immediately,
                        // without waiting out the ten-minute gap.
                        if (BatteryState.plugged < 1) {
                            lastReminderTime = 0;
                        }
                    }

                    // BatteryState.plugged holds the value from the last battery broadcast.
                    // Turning the screen on while charging, with no task of this app running,
                    // opens the main screen.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && !isAppInForeground() && BatteryState.plugged > 0) {
                        Intent mainIntent = new Intent(MyAppService.this, ActivityChargeMaster.class);
                        mainIntent.putExtra("EXTRA_SHOW_FLASH_SCREEN", false);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mainIntent);
                    }

                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        // Screen-off skips the five-minute throttle, but runProcessCleanup still
                        // skips the call while an earlier task is running.
                        runProcessCleanup();
                    }
                } catch (RuntimeException rte) {
                    // Exceptions, including one caused by a null action, are logged, and the
                    // receiver keeps handling later broadcasts.
                    Log.i("dev.log", "MyAppService batteryInfoReceiver RuntimeException = " + rte.getMessage());
                } catch (Exception ex) {
                    Log.i("dev.log", "MyAppService batteryInfoReceiver Exception = " + ex.getMessage());
                }
            }
        }
    };

    /**
     * Declared as an inner class so it can read the service's whitelist and context. It produces
     * no result.
     */
    public class CleanupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return killBackgroundTasks(params);
        }

        protected Void killBackgroundTasks(Void... params) {
            try {
                // On API 22 and later, it groups running services by package. On API 21 and
                // earlier, it walks running app processes by process name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Grouping the services means each package is checked and killed once, even if
                    // it runs several services.
                    Hashtable<String, List<RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);

                    for (RunningServiceInfo rsi : list) {
                        String pkName = rsi.service.getPackageName();
                        // The first service seen for a package creates that package's list; later
                        // services are added to it.
                        if (servicesByPackage.get(pkName) == null) {
                            List<RunningServiceInfo> services = new ArrayList<>();
                            services.add(rsi);
                            servicesByPackage.put(pkName, services);
                        } else {
                            servicesByPackage.get(pkName).add(rsi);
                        }
                    }

                    for (String pkName : servicesByPackage.keySet()) {
                        List<RunningServiceInfo> services = servicesByPackage.get(pkName);

                        //do not kill current app
                        // Process names look like "com.example:remote". The part before the colon
                        // is taken as the package name.
                        String mainPackageName = services.get(0).process.split(":")[0];

                        // The own-package check ignores case, while the whitelist comparison below
                        // is case-sensitive.
                        if(mainPackageName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            continue;
                        }

                        //do not kill whitelisted packages
                        boolean whitelisted = false;
                        for (String p : whitelist) {
                            if (mainPackageName.equals(p)) {
                                whitelisted = true;
                                break;
                            }
                        }

                        if (!whitelisted && !mainPackageName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            // killBackgroundProcesses takes a package name and requires the
                            // KILL_BACKGROUND_PROCESSES permission.
                            am.killBackgroundProcesses(mainPackageName);
                        }
                    }
                    // Empties the map after every package has been handled.
                    servicesByPackage.clear();
                }
                else {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Works with process names. A process's default name equals its package name,
                    // which is why it is compared with this app's package name.
                    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                    for (RunningAppProcessInfo rsi : list) {
                        //do not kill current app
                        if(rsi.processName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            // Skips processes named after this app so the app does not kill
                            // itself.
                            continue;
                        }

                        //do not kill whitelisted processes
                        boolean whitelisted = false;
                        for (String p : whitelist) {
                            if (rsi.processName.equals(p)) {
                                whitelisted = true;
                                break;
                            }
                        }

                        if (!whitelisted && !rsi.processName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            am.killBackgroundProcesses(rsi.processName);
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
            // Errors in either branch are swallowed silently, and the task always returns null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Routes through onPostResult, which only forwards to the superclass implementation.
            onPostResult(result);
        }

        protected void onPostResult(Void result) {
            super.onPostExecute(result);
        }
    }
}
