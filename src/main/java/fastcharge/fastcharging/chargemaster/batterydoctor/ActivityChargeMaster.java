/*
 * Runs the main battery screen: an optional splash sequence that can end in a full-screen ad, then
 * a live dashboard fed by a battery broadcast receiver, with quick toggles for device settings and
 * links to other screens. The splash plays its icon, name and content animations in turn, waits
 * splashDelay, and then either shows a loaded interstitial or calls showMainScreen, which the ad
 * dismissal callbacks also call. showMainScreen, or onCreate itself when the splash is skipped,
 * sets mainVisible and calls onResume directly; onResume registers the receiver, refreshes the
 * toggles and checks remote config only once mainVisible is true. Each battery broadcast writes
 * the shared static BatteryState fields, which updateTimeLeft, updateBatteryDetails,
 * updateChargeButton and the gauge animations then read. The fast charge state lives in the
 * preference store under KEY_FAST_CHARGE_ENABLE and is read by the start button, the step display
 * and the running app counter.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.FrameLayout;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdListenerWrapper;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdsManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.PurchaseManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.AppUtils;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.BatteryState;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.DeviceSettings;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.DialogHelper;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;
import fastcharge.fastcharging.chargemaster.batterydoctor.service.MyAppService;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.HoloCircularProgressBar;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.ProgressWaveView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ActivityChargeMaster extends AppCompatActivity {
    /**
     * Tag for the interstitial load logs, also passed to AdsManager when native ads load.
     */
    private String logTag = "ActivityChargeMaster";
    /**
     * One-shot two second timer started by showMainScreen, or by onCreate when the splash is
     * skipped; when it runs out it calls loadNativeAds. The 100 ms ticks are ignored.
     */
    private final CountDownTimer mainDelayTimer = new CountDownTimer(2000L, 100L) {

        public void onFinish() {
            loadNativeAds();
        }

        public void onTick(long l) {
        }

    };
    /**
     * Opens the remove ads dialog; onResume shows it only while PurchaseManager.shouldShowInApp is
     * true and hides it otherwise, and loadNativeAds shows it again.
     */
    private FrameLayout getProButton;
    //splash//////////////////////////////////////////////////
    private RelativeLayout splashView;
    private ImageView splashIcon;
    private LinearLayout splashNameLayout;
    private TextView splashContent;
    /**
     * The three splash animations are chained through setSplashListeners: the end of iconFadeAnim
     * starts nameFadeAnim, whose end starts contentFadeAnim.
     */
    private Animation iconFadeAnim;
    private Animation nameFadeAnim;
    private Animation contentFadeAnim;
    /**
     * Interstitials created during the splash; both stay null when loadFullScreenAds skips
     * loading, and then the splash goes straight to the main screen.
     */
    private com.google.android.gms.ads.InterstitialAd amFullAd;
    private InterstitialAd fbFullAd;
    /**
     * Time of the previous back press in milliseconds; onBackPressed exits only when the next
     * press comes within 1000 ms of it.
     */
    private long lastBackPress = 0L;
    /**
     * Set when the dashboard replaces the splash; onResume, onPause and onBackPressed act only
     * while it is true. Being public static, it is shared by every instance of this class.
     */
    public static boolean mainVisible = false;
    /**
     * Wait in ms after the splash content has faded in, before the splash ends; loadFullScreenAds
     * raises it from 1000 to 2000 when it requests ads.
     */
    private long splashDelay = 1000L;
    private TextView batteryPercentText;
    private TextView timeLeft;
    private TextView hoursText;
    private TextView minutesText;
    private TextView issueCountText;
    private TextView startChargeText;
    private ImageView warningIcon;
    private ProgressWaveView batteryWave;
    private LinearLayout issueView;
    private FrameLayout brightnessButton;
    private FrameLayout timeOutButton;
    private FrameLayout gpsButton;
    private ImageView wifiIcon;
    private ImageView dataIcon;
    private ImageView bluetoothIcon;
    private ImageView syncIcon;
    private ImageView soundIcon;
    private ImageView brightnessIcon;
    private ImageView timeOutIcon;
    private ImageView gpsIcon;
    private TextView timeOutText;
    private com.rey.material.widget.LinearLayout chargeHistoryCard;
    private com.rey.material.widget.LinearLayout appSettingCard;
    private com.rey.material.widget.LinearLayout shareAppCard;
    private com.rey.material.widget.LinearLayout privacyPolicyCard;
    private FrameLayout startChargeButton;
    private ObjectAnimator animator;
    /**
     * True until the first battery broadcast after each onResume; that broadcast gets the long
     * animations, later ones short updates.
     */
    private boolean firstBatteryEvent = true;
    /**
     * True while animateBatteryPercent runs; during that time the receiver skips its direct wave,
     * text and gauge updates.
     */
    private boolean animatingBattery = false;
    private Shimmer shimmer;
    private PackageManager packageManager;
    /**
     * Number of non-system apps found by RunningAppCounter; written on its worker thread and read
     * on the main thread by issueCheckTimer.
     */
    private int runningAppCount = 0;
    private ImageView chargingTypeIcon;
    private TextView chargingTypeText;
    private ShimmerTextView fastChargeStep;
    private ShimmerTextView fullChargeStep;
    private ShimmerTextView trickleChargeStep;
    private ImageView fullArrowIcon;
    private ImageView trickleArrowIcon;
    private TextView tempValueText;
    private TextView tempUnitText;
    private TextView voltageValueText;
    private TextView capacityValueText;
    private HoloCircularProgressBar tempGauge;
    private HoloCircularProgressBar voltageGauge;
    private HoloCircularProgressBar capacityGauge;
    /**
     * Temperature unit, re-read from KEY_TEMP_UNIT_C on each onResume; true shows Celsius, false
     * Fahrenheit.
     */
    private boolean useCelsius = true;
    private FrameLayout wifiButton;
    private FrameLayout dataButton;
    private FrameLayout bluetoothButton;
    private FrameLayout syncButton;
    private FrameLayout soundButton;
    /**
     * Created on each loadNativeAds call while in-app ads are shown; stays null otherwise.
     */
    AdsManager nativeAdLoader;
    /**
     * Preference store holding the fast charge flags, the last optimize time, the language choice,
     * the temperature unit and dialog flags; created early in onCreate because setDefaultLanguage
     * reads and writes it.
     */
    private ChargeMasterDatabase prefs;
    /**
     * Reads and changes device settings for the quick toggle buttons; built with the application
     * context in onCreate.
     */
    private DeviceSettings settings;
    private RelativeLayout adCardView;
    private NativeAdLayout fbAdLayout;
    private android.widget.FrameLayout amAdContainer;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Value of force_update_force from remote config; a forced update keeps updateCheckEnabled
     * set, so its dialog can return on a later resume.
     */
    private boolean forceUpdate = false;
    private DialogHelper updateDialog;
    /**
     * Cleared after an optional update dialog is shown, so each activity instance offers an
     * optional update only once.
     */
    private boolean updateCheckEnabled = true;
    private String appVersion;
    /**
     * Package names from force_update_app_need_remove split on '@'; stays null until a fetch
     * supplies a list.
     */
    private String[] appsToRemove;
    /**
     * First installed package found by hasInstalledApp, named in the uninstall dialog.
     */
    private String matchedApp;
    /**
     * From EXTRA_SHOW_FLASH_SCREEN, true by default; false skips the splash and its interstitials,
     * uses the default back behaviour, skips the remote config check and makes finish remove the
     * task.
     */
    private boolean showSplash = true;

    /**
     * PurchaseManager built in onCreate that receives forwarded onActivityResult calls; being
     * static, the instance from the latest onCreate is the one kept.
     */
    public static PurchaseManager adManager;

    /**
     * Handles the pro button, the start button and the four menu cards by view id; every screen
     * launch uses the same slide in and fade out transition.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing target activity or any other failure is swallowed, so the tap then simply
            // does nothing.
            try {
                switch (v.getId()) {
                    case R.id.icon_get_pro: {
                        DialogHelper dialogHelper = new DialogHelper(ActivityChargeMaster.this);
                        dialogHelper.showRemoveAdsDialog();
                        break;
                    }
                    case R.id.btn_start_fast_charge: {
                        // Plugged in, the button starts or stops fast charge; unplugged, it opens
                        // the optimize screen instead.
                        if ((BatteryState.plugged > 0)) {
                            // Only the start case opens ActivityFastCharging and records the start
                            // flags; stopping just flips the enable flag below.
                            if (!prefs.getBooleanValue("KEY_FAST_CHARGE_ENABLE")) {
                                Intent intent = new Intent(ActivityChargeMaster.this, ActivityFastCharging.class);
                                ActivityChargeMaster.this.startActivity(intent);
                                ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                                issueView.setVisibility(View.INVISIBLE);
                                // KEY_TIME_OPTIMIZE stamps this moment; countRunningApps will not
                                // recount within 60 s of it.
                                prefs.setLongValue("KEY_TIME_OPTIMIZE", System.currentTimeMillis());
                                prefs.setBooleanValue("KEY_FAST_CHARGE_STARTED", true);
                                prefs.setBooleanValue("KEY_FAST_APP_STARTED", true);
                            }
                            // The flag is flipped after the launch check, so off to on opens the
                            // fast charge screen while on to off only repaints the button.
                            prefs.setBooleanValue("KEY_FAST_CHARGE_ENABLE", !prefs.getBooleanValue("KEY_FAST_CHARGE_ENABLE"));
                            updateChargeButton();
                        } else {

                            // The issue hint is hidden before leaving and the optimize time
                            // stamped, as on the fast charge path, so the hint stays away for at
                            // least a minute.
                            issueView.setVisibility(View.INVISIBLE);
                            prefs.setLongValue("KEY_TIME_OPTIMIZE", System.currentTimeMillis());
                            Intent intent = new Intent(ActivityChargeMaster.this, ActivityBatteryOptimize.class);
                            ActivityChargeMaster.this.startActivity(intent);
                            ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                        }
                        break;
                    }
                    case R.id.card_charge_history: {
                        Intent intent = new Intent(ActivityChargeMaster.this, ActivityChargeHistory.class);
                        ActivityChargeMaster.this.startActivity(intent);
                        ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                        break;
                    }
                    case R.id.card_app_setting: {
                        Intent intent = new Intent(ActivityChargeMaster.this, ActivitySetting.class);
                        ActivityChargeMaster.this.startActivity(intent);
                        ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                        break;
                    }
                    case R.id.card_share_app: {
                        // Shares a plain text store listing address built from this app's package
                        // name through whatever app handles ACTION_SEND.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        ActivityChargeMaster.this.startActivity(share);
                        ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                        break;
                    }
                    case R.id.card_privacy_policy: {
                        Intent intent = new Intent(getApplicationContext(), ActivityPolicyView.class);
                        ActivityChargeMaster.this.startActivity(intent);
                        ActivityChargeMaster.this.overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                        break;
                    }
                }
            } catch (ActivityNotFoundException e) {

            } catch (Exception e) {

            }
        }
    };

    /**
     * Handles the eight quick setting buttons by view id, changing a device setting and repainting
     * its button to match.
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Without permission to write system settings every click here is ignored,
                // including the data and GPS buttons that only open a settings screen.
                if (AppUtils.canWriteSettings(ActivityChargeMaster.this)) {
                    switch (v.getId()) {
                        case R.id.button_setting_wifi: {
                            // The button look is set from the state read before toggling,
                            // inverted, so it shows the new state without reading it back
                            // afterwards; Bluetooth and sync follow the same pattern.
                            if (settings.isWifiEnabled()) {
                                wifiButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                                wifiIcon.setAlpha(0.5f);
                            } else {
                                wifiButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                wifiIcon.setAlpha(1f);
                            }

                            settings.setWifiEnabled(!settings.isWifiEnabled());
                        }
                        break;
                        case R.id.button_setting_data: {
                            // Mobile data is not toggled here; the click opens the system data
                            // roaming settings in a new task, and updateSettingButtons shows the
                            // real state on the next resume.
                            Intent dataRoamingIntent = new Intent();
                            dataRoamingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dataRoamingIntent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            ActivityChargeMaster.this.startActivity(dataRoamingIntent);
                        }
                        break;
                        case R.id.button_setting_bluetooth: {
                            if (settings.isBluetoothEnabled()) {
                                bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                                bluetoothIcon.setAlpha(0.5f);

                            } else {
                                bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                bluetoothIcon.setAlpha(1f);
                            }

                            settings.setBluetoothEnabled(!settings.isBluetoothEnabled());
                        }
                        break;
                        case R.id.button_setting_sync: {
                            if (settings.isMasterSyncAutomatically()) {
                                syncButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                                syncIcon.setAlpha(0.5f);

                            } else {
                                syncButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                syncIcon.setAlpha(1f);
                            }

                            settings.setMasterSyncAutomatically(!settings.isMasterSyncAutomatically());

                        }
                        break;
                        case R.id.button_setting_sound:
                            // Cycles silent -> vibrate -> normal -> silent
                            if (AppUtils.isNotificationPolicyGranted(getApplicationContext())) {
                                // Without notification policy access the click does nothing, and a
                                // ringer mode outside the three cases leaves the button and mode
                                // unchanged.
                                switch (settings.getRingerMode()) {
                                    case AudioManager.RINGER_MODE_SILENT:
                                        soundIcon.setImageResource(R.drawable.ic_vibration);
                                        soundIcon.setAlpha(1f);
                                        soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                        settings.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                                        break;
                                    case AudioManager.RINGER_MODE_NORMAL:
                                        soundIcon.setImageResource(R.drawable.ic_silent);
                                        soundIcon.setAlpha(0.5f);
                                        soundButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                                        settings.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                                        break;
                                    case AudioManager.RINGER_MODE_VIBRATE:
                                        soundIcon.setImageResource(R.drawable.ic_volume_on);
                                        soundIcon.setAlpha(1f);
                                        soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                                        settings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                        break;
                                }
                            }
                            break;
                        case R.id.button_setting_brightness: {
                            // Steps through four brightness states: auto goes to 80 percent, above
                            // 70 to 50, above 40 to 25, anything else back to auto. Traced from
                            // auto that is 80, then 50, then 25, then auto again, with icons
                            // matching the bands updateSettingButtons picks.
                            if (settings.isAutoBrightnessEnabled()) {
                                settings.setScreenBrightnessPercent(80);
                                brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
                            } else {
                                if (settings.getScreenBrightnessPercent() > 70) {
                                    settings.setScreenBrightnessPercent(50);
                                    brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
                                } else if (settings.getScreenBrightnessPercent() > 40) {
                                    settings.setScreenBrightnessPercent(25);
                                    brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
                                } else {
                                    settings.setAutoBrightnessEnabled(true);
                                    brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
                                }
                            }
                        }
                        break;
                        case R.id.button_setting_time_out: {
                            // The button is marked selected and the icon swapped for the text
                            // label, matching what updateSettingButtons does for known timeouts.
                            timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                            timeOutIcon.setVisibility(View.GONE);
                            timeOutText.setVisibility(View.VISIBLE);
                            // Each known timeout advances one step through 15 s, 30 s, 1 m, 2 m, 5
                            // m, 10 m, 30 m and back to 15 s; the label shows the new value, not
                            // the old one.
                            switch (settings.getScreenOffTimeout(getApplicationContext())) {
                                case 15000:
                                    timeOutText.setText("30s");
                                    settings.setScreenOffTimeout(getApplicationContext(), 30000);
                                    break;
                                case 30000:
                                    timeOutText.setText("1m");
                                    settings.setScreenOffTimeout(getApplicationContext(), 60000);
                                    break;
                                case 60000:
                                    timeOutText.setText("2m");
                                    settings.setScreenOffTimeout(getApplicationContext(), 120000);
                                    break;
                                case 120000:
                                    timeOutText.setText("5m");
                                    settings.setScreenOffTimeout(getApplicationContext(), 300000);
                                    break;
                                case 300000:
                                    timeOutText.setText("10m");
                                    settings.setScreenOffTimeout(getApplicationContext(), 600000);
                                    break;
                                case 600000:
                                    timeOutText.setText("30m");
                                    settings.setScreenOffTimeout(getApplicationContext(), 1800000);
                                    break;
                                case 1800000:
                                    timeOutText.setText("15s");
                                    settings.setScreenOffTimeout(getApplicationContext(), 15000);
                                    break;
                                // Any other timeout, such as 45000 ms, resets to 15 s.
                                default:
                                    settings.setScreenOffTimeout(getApplicationContext(), 15000);
                                    timeOutText.setText("15s");
                                    break;
                            }
                        }
                        break;
                        case R.id.button_setting_gps:
                            // GPS is handed to settings.openLocationSettings rather than toggled
                            // here; its button state is re-read by updateSettingButtons on the
                            // next onResume.
                            settings.openLocationSettings();
                            break;
                    }
                }
            } catch (ActivityNotFoundException e) {

            } catch (Exception e) {

            }
        }
    };

    /**
     * Repaints every quick setting button from the live device state; onResume calls it on each
     * return to the main screen, so changes made in system settings screens show up. Enabled
     * buttons get the selected shape and full alpha, disabled ones the normal shape and half
     * alpha.
     */
    private void updateSettingButtons() {
        if (settings.isWifiEnabled()) {
            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            wifiIcon.setAlpha(1f);
        } else {
            wifiButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            wifiIcon.setAlpha(0.5f);
        }

        // The data button only reflects the state here; its click handler opens a settings screen
        // instead of toggling.
        if (settings.getMobileDataEnabled()) {
            dataButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            dataIcon.setAlpha(1f);
        } else {
            dataButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            dataIcon.setAlpha(0.5f);
        }

        if (settings.isBluetoothEnabled()) {
            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            bluetoothIcon.setAlpha(1f);
        } else {
            bluetoothButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            bluetoothIcon.setAlpha(0.5f);
        }

        if (settings.isMasterSyncAutomatically()) {
            syncButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
            syncIcon.setAlpha(1f);
        } else {
            syncButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
            syncIcon.setAlpha(0.5f);
        }

        // The timeout button starts selected with its text label showing; only the sub-second
        // default case below swaps back to the icon.
        timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
        timeOutIcon.setVisibility(View.GONE);
        timeOutText.setVisibility(View.VISIBLE);
        final int screenTimeOut = settings.getScreenOffTimeout(getApplicationContext());
        switch (screenTimeOut) {
            case 15000:
                timeOutText.setText("15s");
                break;
            case 30000:
                timeOutText.setText("30s");
                break;
            case 60000:
                timeOutText.setText("1m");
                break;
            case 120000:
                timeOutText.setText("2m");
                break;
            case 300000:
                timeOutText.setText("5m");
                break;
            case 600000:
                timeOutText.setText("10m");
                break;
            case 1800000:
                timeOutText.setText("30m");
                break;
            // Unlisted timeouts are rounded down by integer division: 90000 ms shows 1m and 45000
            // ms shows 45s, while values below 1000 ms fall back to the plain icon on the normal
            // background.
            default:
                if (screenTimeOut >= 60000) {
                    timeOutText.setText((screenTimeOut / 60000) + "m");
                } else if (screenTimeOut >= 1000) {
                    timeOutText.setText((screenTimeOut / 1000) + "s");
                } else {
                    timeOutButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                    timeOutIcon.setVisibility(View.VISIBLE);
                    timeOutText.setVisibility(View.GONE);
                }
                break;
        }

        // Same three ringer modes as the click handler, but here the icon shows the current mode,
        // whereas the click handler shows the mode it switches to.
        switch (settings.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
                soundIcon.setAlpha(0.5f);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundIcon.setImageResource(R.drawable.ic_volume_on);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                soundIcon.setAlpha(1f);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundIcon.setImageResource(R.drawable.ic_vibration);
                soundButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
                soundIcon.setAlpha(1f);
                break;
        }

        // Brightness bands: above 70 shows the high icon, above 40 up to 70 medium, 40 and below
        // low; for example 50 shows medium.
        if (settings.isAutoBrightnessEnabled()) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_auto);
        } else {
            if (settings.getScreenBrightnessPercent() > 70) {
                brightnessIcon.setImageResource(R.drawable.ic_brightness_high);
            } else if (settings.getScreenBrightnessPercent() > 40) {
                brightnessIcon.setImageResource(R.drawable.ic_brightness_medium);
            } else {
                brightnessIcon.setImageResource(R.drawable.ic_brightness_low);
            }
        }

        // GPS has no direct toggle, so this is the only place its button look is set.
        if (settings.isGpsEnabled()) {
            gpsIcon.setAlpha(1f);
            gpsButton.setBackgroundResource(R.drawable.shape_button_setting_selected);
        } else {
            gpsIcon.setAlpha(0.5f);
            gpsButton.setBackgroundResource(R.drawable.shape_button_setting_normal);
        }
    }

    /**
     * Animates the battery wave and the percent text toward BatteryState.level over 2 s;
     * ObjectAnimator.ofInt with one value starts from the wave's current progress. Only the first
     * battery event after each onResume uses it.
     */
    private void animateBatteryPercent() {
        final int level = BatteryState.level;
        // The shared animator field is overwritten by each of the four animate methods, so after a
        // battery event it holds the capacity animation.
        animator = ObjectAnimator.ofInt(batteryWave, "progress", level);
        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingBattery = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the wave and text are pinned to the level captured when the animation was
                // built, even if a newer broadcast arrived meanwhile; clearing animatingBattery
                // lets the receiver resume direct updates.
                batteryWave.setProgress(level);

                if (batteryPercentText != null)
                    batteryPercentText.setText(String.format("%d", level));
                animatingBattery = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.reverse();
        // Each frame copies the animated integer into both the wave and the percent text.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                batteryWave.setProgress((Integer) animation.getAnimatedValue());

                if (batteryPercentText != null)
                    batteryPercentText.setText(String.format("%d", (Integer) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * Sets the start button label and the three charge step indicators from the plug state,
     * KEY_FAST_CHARGE_ENABLE and the level. Called after every battery broadcast and after each
     * start button tap; each branch cancels the shimmer before choosing a step, so at most one
     * step shimmers.
     */
    private void updateChargeButton() {
        if ((BatteryState.plugged > 0) && prefs.getBooleanValue("KEY_FAST_CHARGE_ENABLE")) {
            // The charging type icon blinks while fast charge is active; the else branch clears
            // that animation.
            final Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
            chargingTypeIcon.startAnimation(blinkAnimation);
            startChargeText.setText(R.string.new_stop);

            // A full battery lights every step without a shimmer.
            if (BatteryState.status == BatteryManager.BATTERY_STATUS_FULL) {
                shimmer.cancel();
                fastChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                fullChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                trickleChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));

                fullArrowIcon.setAlpha(1f);
                trickleArrowIcon.setAlpha(1f);
            } else {
                // Below 90 percent only the fast step is lit and shimmers; 90 to 94 lights fast
                // and full and shimmers full; 95 and above lights all three and shimmers trickle.
                // For example level 92 lands in the middle band.
                if (BatteryState.level < 90) {
                    shimmer.cancel();
                    fastChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
                    trickleChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));

                    fullArrowIcon.setAlpha(0.5f);
                    trickleArrowIcon.setAlpha(0.5f);

                    shimmer.start(fastChargeStep);
                } else if (BatteryState.level < 95) {
                    shimmer.cancel();
                    fastChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));

                    fullArrowIcon.setAlpha(1f);
                    trickleArrowIcon.setAlpha(0.5f);

                    shimmer.start(fullChargeStep);
                } else {
                    shimmer.cancel();
                    fastChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleChargeStep.setTextColor(getResources().getColor(R.color.color_step_fast_charge_enable));
                    fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));
                    trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_step_fast_charge_enable));

                    fullArrowIcon.setAlpha(1f);
                    trickleArrowIcon.setAlpha(1f);

                    shimmer.start(trickleChargeStep);
                }
            }
        } else {
            // The label reads start when plugged in and optimize when not, matching the two
            // branches of the start button click; all steps are dimmed and nothing shimmers.
            if (BatteryState.plugged > 0) {
                startChargeText.setText(R.string.new_start);
            } else {
                startChargeText.setText(R.string.sm_btn_optimize);
            }
            chargingTypeIcon.clearAnimation();
            shimmer.cancel();
            fastChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
            fullChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
            trickleChargeStep.setTextColor(getResources().getColor(R.color.color_white_06));
            fullArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));
            trickleArrowIcon.setColorFilter(getResources().getColor(R.color.color_white));

            fullArrowIcon.setAlpha(0.5f);
            trickleArrowIcon.setAlpha(0.5f);
        }
    }

    /**
     * Fetches remote config when online and, on success, either asks the user to uninstall a
     * listed package or offers an update. onResume calls it only on the splash path, so it can run
     * again on each such resume.
     */
    private void checkForceUpdate() {
        if (AppUtils.isNetworkConnected(getApplicationContext())) {
            try {
                // appVersion holds this install's version name for the comparison with the remote
                // version below.
                appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException exception) {
                exception.printStackTrace();
            }
            // 3600 is the cache expiry in seconds passed to fetch; the listener is bound to this
            // activity, so it is dropped when the activity stops.
            remoteConfig.fetch(3600L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                    if (task.isSuccessful()) {

                        // Fetched values become visible to the getters below only after
                        // activateFetched.
                        remoteConfig.activateFetched();

                        boolean updateAvailable = remoteConfig.getBoolean("force_update_required");
                        String newVersion = remoteConfig.getString("force_update_current_version");
                        String newUrl = remoteConfig.getString("force_update_store_url");
                        String updateContent = remoteConfig.getString("force_update_content");
                        String imageUrl = remoteConfig.getString("force_update_image_banner_uri");
                        String removeApps = remoteConfig.getString("force_update_app_need_remove");
                        forceUpdate = remoteConfig.getBoolean("force_update_force");

                        // When the update is forced and the package named by the store URL value
                        // is already installed, nothing further is shown.
                        if (forceUpdate && AppUtils.isPackageInstalled(newUrl, getApplicationContext())) {
                            return;
                        }
                        if (!removeApps.equals("null")) {
                            appsToRemove = removeApps.split("@");
                        }
                        Uri imageUri = null;
                        if (!imageUrl.equals("null")) {
                            imageUri = Uri.parse(imageUrl);
                        }
                        // A match in the removal list takes priority over the update dialog, and
                        // only the first installed package found is named.
                        if (appsToRemove != null && hasInstalledApp(appsToRemove)) {
                            updateDialog.showUninstallDialog(matchedApp);
                        } else {
                            // An update is offered when the flag is set, the remote version
                            // differs from appVersion ignoring case, and updateCheckEnabled is
                            // still true.
                            if (updateAvailable && !appVersion.equalsIgnoreCase(newVersion) && updateCheckEnabled) {
                                // Clearing updateCheckEnabled limits an optional update to one
                                // showing per activity instance; forced updates keep it set and
                                // can be shown again on each qualifying resume.
                                if (!forceUpdate) {
                                    updateCheckEnabled = false;
                                }
                                updateDialog.showUpdateDialog(ActivityChargeMaster.this, newUrl, updateContent, imageUri, forceUpdate);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks the packages in order and stops at the first installed one, storing it in matchedApp;
     * an empty array returns false and leaves matchedApp unchanged.
     */
    private boolean hasInstalledApp(String[] appsToRemove) {
        boolean found = false;
        for (int i = 0; i < appsToRemove.length; i++) {
            if (AppUtils.isPackageInstalled(appsToRemove[i], this)) {
                matchedApp = appsToRemove[i];
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Four second one-shot delay started from RunningAppCounter.onPostExecute; when it ends with
     * at least one app counted, the issue view fades in and its count rolls from 1 up to
     * runningAppCount over 2 s. With a count of 0 the view is left as it was.
     */
    private final CountDownTimer issueCheckTimer = new CountDownTimer(4000L, 100L) {

        public void onFinish() {
            if (runningAppCount > 0) {
                final Animation appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                issueView.setVisibility(View.VISIBLE);
                issueView.startAnimation(appear);

                animateCountText(1, runningAppCount, issueCountText, 2000);
            }
        }

        public void onTick(long l) {
        }

    };

    /**
     * Switches from the splash to the dashboard. mainVisible must be set before the direct
     * onResume call, because onResume does its work only when the flag is true, and so this call
     * does the receiver registration and refreshes the platform's own onResume skipped during the
     * splash. The splash is hidden and made non-clickable so it no longer takes touches.
     */
    private void showMainScreen(boolean animatedTransition) {
        mainVisible = true;
        mainDelayTimer.start();
        countRunningApps();
        this.onResume();
        splashView.setVisibility(View.GONE);
        splashView.setClickable(false);
        // Callers pass true from the splash timer and false from the ad dismissal callbacks; only
        // true plays the fade-out.
        if (animatedTransition) {
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            splashView.startAnimation(fadeOut);
        }
    }

    /**
     * Registered in onResume for both the system battery change broadcast and
     * CHARGE_MASTER_HISTORY_UPDATED, and unregistered in onPause. Battery broadcasts refresh the
     * shared BatteryState values and every battery view; both actions can show the charge history
     * dialog once, guarded by KEY_SHOW_HISTORY_CHARGING_POPUP.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (context != null && intent != null) {
                // The battery change broadcast is sticky, so registering in onResume delivers the
                // latest values at once, and that delivery drives the first animation.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    BatteryState.level = intent.getIntExtra("level", 0);
                    BatteryState.plugged = intent.getIntExtra("plugged", 0);
                    // Temperature arrives in tenths of a degree Celsius: 315 becomes 31.5.
                    BatteryState.temperature = ((float) intent.getIntExtra("temperature", 0)) / 10;
                    BatteryState.voltage = intent.getIntExtra("voltage", 0);
                    BatteryState.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Some devices report millivolts
                    if (BatteryState.voltage > 100) {
                        // A millivolt reading such as 4200 is brought down by 1000 to a volts
                        // figure near 4, within the 0 to 6 range the voltage gauge uses.
                        BatteryState.voltage = BatteryState.voltage / 1000;
                    }
                    // Each plug type sets the assumed milliseconds per percent that updateTimeLeft
                    // uses. Any other value is treated as unplugged.
                    switch (BatteryState.plugged) {
                        case 0:
                            chargingTypeIcon.setVisibility(View.GONE);
                            chargingTypeText.setText(R.string.pc_battery_un_charged);
                            // 660000 ms per percent is the discharge rate updateTimeLeft uses: 50
                            // percent left gives 33,000,000 ms, shown as 09 h 10 m.
                            BatteryState.msPerPercent = 660000.0F;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            chargingTypeIcon.setVisibility(View.VISIBLE);
                            chargingTypeIcon.setImageResource(R.drawable.ic_power);
                            chargingTypeText.setText(R.string.pc_ac_charging);
                            // AC charging at 50 percent gives 92000 × 51 = 4,692,000 ms in
                            // updateTimeLeft, shown as 01 h 18 m.
                            BatteryState.msPerPercent = 92000;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            chargingTypeIcon.setVisibility(View.VISIBLE);
                            chargingTypeIcon.setImageResource(R.drawable.ic_usb);
                            chargingTypeText.setText(R.string.pc_usb_charging);
                            BatteryState.msPerPercent = 190000;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            chargingTypeIcon.setVisibility(View.VISIBLE);
                            chargingTypeIcon.setImageResource(R.drawable.ic_wireless);
                            chargingTypeText.setText(R.string.sm_charging_wirelessly);
                            BatteryState.msPerPercent = 145000;
                            break;
                        default:
                            chargingTypeIcon.setVisibility(View.GONE);
                            chargingTypeText.setText(R.string.pc_battery_un_charged);
                            BatteryState.msPerPercent = 660000.0F;
                            break;
                    }

                    // A full battery overrides the plug-type rate with 0, so updateTimeLeft shows
                    // 00 h 00 m.
                    if (BatteryState.status == BatteryManager.BATTERY_STATUS_FULL) {
                        BatteryState.msPerPercent = 0.0F;
                    }

                    // The text views are refreshed before the animations below, which then run
                    // from the gauges' current positions toward the new values.
                    updateTimeLeft();
                    updateBatteryDetails();
                    updateChargeButton();

                    // firstBatteryEvent is reset in every onResume, so the first broadcast after
                    // each resume plays the 2 s wave and 1500 ms gauge animations; later ones use
                    // 300 ms.
                    if (firstBatteryEvent) {
                        firstBatteryEvent = false;
                        animateBatteryPercent();
                        animateTemperature(1500);
                        animateVoltage(1500);
                        animateCapacity(1500);
                    } else {
                        // While the wave animation is still running, later broadcasts skip both
                        // the direct wave update and the gauge animations, leaving the earlier
                        // targets in place.
                        if (!animatingBattery) {
                            batteryWave.setProgress(BatteryState.level);
                            batteryPercentText.setText("" + BatteryState.level);
                            animateTemperature(300);
                            animateVoltage(300);
                            animateCapacity(300);
                        }
                    }

                    // The flag is cleared before the dialog is built, so the dialog appears once
                    // even if the other action arrives right after.
                    if (prefs.getBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP")) {
                        prefs.setBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP", false);
                        DialogHelper dialogHelper = new DialogHelper(ActivityChargeMaster.this);
                        dialogHelper.showChargeHistoryDialog();
                    }
                }

                if (intent.getAction().equals("CHARGE_MASTER_HISTORY_UPDATED")) {
                    if (prefs.getBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP")) {
                        prefs.setBooleanValue("KEY_SHOW_HISTORY_CHARGING_POPUP", false);
                        DialogHelper dialogHelper = new DialogHelper(ActivityChargeMaster.this);
                        dialogHelper.showChargeHistoryDialog();
                    }
                }
            }
        }
    };

    /**
     * Moves the temperature gauge to the current reading on a 0 to 100 °C scale, or a 0 to 212 °F
     * scale, and keeps the value text in step; 31.5 °C gives progress 0.315.
     */
    private void animateTemperature(int duration) {
        float progress;
        if (useCelsius) {
            progress = BatteryState.temperature / 100.0f;
        } else {
            // Celsius is converted first: 31.5 °C is 88.7 °F, giving progress 88.7 / 212 ≈ 0.418.
            progress = (BatteryState.temperature * 1.8f + 32) / 212.0f;
        }
        animator = ObjectAnimator.ofFloat(tempGauge, "progress", progress);
        animator.setDuration(duration);
        // finalProgress copies the target for the end handler, which writes the exact reading from
        // BatteryState rather than the last animated value.
        final float finalProgress = progress;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tempGauge.setProgress(finalProgress);

                if (tempValueText != null) {
                    if (useCelsius) {
                        tempValueText.setText(String.format("%.1f", BatteryState.temperature));
                    } else {
                        tempValueText.setText(String.format("%.1f", BatteryState.temperature * 1.8f + 32));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                tempGauge.setProgress((Float) animation.getAnimatedValue());

                if (tempValueText != null) {
                    // The animated fraction is scaled back by the same divisor, 100 or 212, so the
                    // text counts through degrees as the arc moves.
                    float animatedValue = ((Float) animation.getAnimatedValue());
                    if (useCelsius) {
                        tempValueText.setText(String.format("%.1f", animatedValue * 100.0f));
                    } else {
                        tempValueText.setText(String.format("%.1f", animatedValue * 212));
                    }
                }
            }
        });

        // The marker jumps straight to the target while the arc animates toward it.
        tempGauge.setMarkerProgress(progress);
        animator.start();
    }

    /**
     * Same pattern as animateTemperature on a 0 to 6 V scale: 3 V gives progress 0.5, and each
     * frame shows the fraction times 6 as the voltage text.
     */
    private void animateVoltage(int duration) {
        final float progress = BatteryState.voltage / 6.0f;
        animator = ObjectAnimator.ofFloat(voltageGauge, "progress", progress);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                voltageGauge.setProgress(progress);

                if (voltageValueText != null)
                    voltageValueText.setText(String.format("%.1f", BatteryState.voltage));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                voltageGauge.setProgress((Float) animation.getAnimatedValue());

                if (voltageValueText != null)
                    voltageValueText.setText(String.format("%.1f", ((Float) animation.getAnimatedValue()) * 6.0f));
            }
        });

        voltageGauge.setMarkerProgress(progress);
        animator.start();
    }

    /**
     * Maps level to a 0 to 1 fraction and shows the charge held as a share of
     * BatteryState.batteryCapacity; capacity 4000 at level 50 gives progress 0.5 and text 2000.
     */
    private void animateCapacity(int duration) {
        final float progress = BatteryState.level / 100.0f;
        animator = ObjectAnimator.ofFloat(capacityGauge, "progress", progress);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                capacityGauge.setProgress(progress);

                // The end text uses capacity / 100 × level truncated to an int, the same formula
                // as updateBatteryDetails.
                capacityValueText.setText(String.format("%d", (int) (BatteryState.batteryCapacity / 100.0f * BatteryState.level)));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                capacityGauge.setProgress((Float) animation.getAnimatedValue());

                // Frames use fraction × capacity, which equals the end value once the fraction
                // reaches level / 100.
                capacityValueText.setText(String.format("%d", (int) ((Float) animation.getAnimatedValue() * BatteryState.batteryCapacity)));
            }
        });
        capacityGauge.setMarkerProgress(progress);
        animator.start();
    }

    // Counts running non-system apps, then shows the charge issue hint
    public class RunningAppCounter extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread and only writes runningAppCount; all view work waits for
         * onPostExecute on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            packageManager = getPackageManager();
            // The count restarts from 0 on every run; if the system calls throw, whatever was
            // counted before the failure is kept.
            runningAppCount = 0;
            try {
                // Above Lollipop the count comes from running services grouped by package; on
                // Lollipop and older it comes from running app processes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> apps = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                    // Grouping by package means an app with several running services is counted
                    // once.
                    for (ActivityManager.RunningServiceInfo rsi : services) {
                        String pkgName = rsi.service.getPackageName();
                        List<ActivityManager.RunningServiceInfo> appService = apps.get(pkgName);
                        if (appService == null) {
                            appService = new ArrayList<ActivityManager.RunningServiceInfo>();
                            appService.add(rsi);
                            apps.put(pkgName, appService);

                        } else {
                            appService.add(rsi);
                        }
                    }
                    for (String pkgStr : apps.keySet()) {
                        List<ActivityManager.RunningServiceInfo> value = apps.get(pkgStr);
                        try {
                            // The first service's process name is cut at ':', so a process called
                            // pkg:remote is looked up as pkg; system-flagged packages are skipped
                            // and failed lookups ignored.
                            ApplicationInfo app = packageManager.getApplicationInfo(value.get(0).process.split(":")[0], PackageManager.GET_META_DATA);
                            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                runningAppCount++;
                            }
                        } catch (Exception e) {

                        }
                    }
                    apps.clear();

                } else {
                    for (ActivityManager.RunningAppProcessInfo pid : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                        // Processes whose name contains this app's package name are left out, and
                        // the process name itself is used as the package name for the lookup.
                        if (!pid.processName.contains(ActivityChargeMaster.this.getPackageName())) {
                            try {
                                ApplicationInfo appInfo = packageManager.getApplicationInfo(pid.processName, PackageManager.GET_META_DATA);
                                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    runningAppCount++;
                                }
                            } catch (Exception exception) {

                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }


        /**
         * Runs on the main thread after counting finishes.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With fast charge on and the device plugged in, the issue view is hidden; otherwise
            // the 4 s issueCheckTimer starts and decides from runningAppCount whether to show it.
            if (prefs.getBooleanValue("KEY_FAST_CHARGE_ENABLE") && BatteryState.plugged >= 1) {
                issueView.setVisibility(View.INVISIBLE);
            } else {

                issueCheckTimer.start();
            }
        }
    }


    /**
     * Starts a background count of running apps when enough time has passed since the last
     * optimize; the result reaches the screen through onPostExecute and issueCheckTimer.
     */
    private void countRunningApps() {
        // Beyond the time check, counting is also skipped while fast charge is on and the device
        // is plugged in. Tapping the start button stamps KEY_TIME_OPTIMIZE, so returning 30 s
        // later gives a delta of 30000 and no count.
        long currentTime = System.currentTimeMillis();
        long optimizeTime = prefs.getLongValue("KEY_TIME_OPTIMIZE");
        long delta = currentTime - optimizeTime;

        // Recount only if the last optimization was more than a minute ago
        if (delta > 60000 && (!prefs.getBooleanValue("KEY_FAST_CHARGE_ENABLE") || BatteryState.plugged < 1)) {
            // The thread pool executor lets the count run without waiting behind other AsyncTasks
            // on the serial executor.
            new ActivityChargeMaster.RunningAppCounter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Counts the text from start to end over duration ms with ValueAnimator.ofInt, writing plain
     * digits each frame; the local animator leaves the shared animator field untouched.
     */
    public void animateCountText(int start, int end, final TextView textView, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format("%d", (Integer) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * Translucent status lets the layout draw under the status bar; the placeholder view is then
     * sized to getStatusBarHeight and filled with the colour. It acts only on KitKat and later,
     * and setSystemBarColors calls it only below Lollipop.
     */
    public void applyStatusBarColor(View statusBarBackground, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = getStatusBarHeight();
            statusBarBackground.getLayoutParams().height = height;
            statusBarBackground.setBackgroundColor(statusBarColor);
        }
    }

    /**
     * Stores KEY_SHOW_RATE_DIALOG; once it is true, onBackPressed stops offering the exit dialog
     * and falls back to the double press exit.
     */
    public void setRateDialogShown(boolean rateDialogShown) {
        prefs.setBooleanValue("KEY_SHOW_RATE_DIALOG", rateDialogShown);
    }

    /**
     * When the activity was opened without the splash on Lollipop or later, finishing also removes
     * its task from the recent apps list; otherwise it finishes normally. onCreate and onResume
     * route their failures here.
     */
    public void finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !showSplash) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    /**
     * Starts both interstitial loads during the splash, only with a network connection and while
     * in-app ads are shown; exceptions are printed and the splash continues without ads.
     */
    public void loadFullScreenAds() {
        try {
            if (AppUtils.isNetworkConnected(getApplicationContext()) && PurchaseManager.shouldShowInApp(getApplicationContext())) {
                // The longer 2000 ms wait gives the interstitials more time to load before the
                // splash timer checks them.
                splashDelay = 2000L;
                loadFbFullAd();
                loadAmFullAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only called on the splash path, so these fields stay null when the splash is skipped.
     */
    public void bindSplashViews() {
        splashView = (RelativeLayout) findViewById(R.id.view_splash);
        splashIcon = (ImageView) findViewById(R.id.icon_app);
        splashNameLayout = (LinearLayout) findViewById(R.id.app_name);
        splashContent = (TextView) findViewById(R.id.tv_app_content);
    }

    /**
     * The icon step uses anim_nothing stretched to 500 ms as a pause; the name and content use
     * welcome_fade_in at 300 ms each. Only the icon animation is started here.
     */
    private void initSplashAnimations() {
        iconFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_nothing);
        iconFadeAnim.setDuration(500L);
        nameFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welcome_fade_in);
        nameFadeAnim.setDuration(300L);
        contentFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welcome_fade_in);
        contentFadeAnim.setDuration(300L);
        // The listener that continues the chain is attached by setSplashListeners, which onCreate
        // calls right after this in the same pass.
        splashIcon.startAnimation(iconFadeAnim);
    }

    /**
     * Links the splash steps: icon end reveals the icon and starts the name fade, name end reveals
     * the name and starts the content fade, content end waits splashDelay and then leaves the
     * splash. Each view becomes visible only after its own animation ends.
     */
    public void setSplashListeners() {
        iconFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashIcon.setVisibility(View.VISIBLE);
                splashNameLayout.startAnimation(nameFadeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        nameFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashNameLayout.setVisibility(View.VISIBLE);
                splashContent.startAnimation(contentFadeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashContent.setVisibility(View.VISIBLE);
                // The wait starts after the content fade, so the splash lasts about 500 + 300 +
                // 300 + splashDelay ms: 2100 ms without ad loading, 3100 ms with it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Goes straight to the main screen when no interstitial was created or ads
                        // are no longer shown; otherwise the loaded one is shown, preferring
                        // fbFullAd, and the main screen then appears from that ad's dismissal
                        // callback. If neither has finished loading, no ad is shown.
                        if ((amFullAd == null && fbFullAd == null) || !PurchaseManager.shouldShowInApp(getApplicationContext())) {
                            showMainScreen(true);
                        } else {
                            if (fbFullAd != null && fbFullAd.isAdLoaded()) {
                                fbFullAd.show();
                            } else if (amFullAd != null && amFullAd.isLoaded()) {
                                amFullAd.show();
                            } else {
                                showMainScreen(true);
                            }
                        }
                    }
                }, splashDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Creates and loads the interstitial for amFullAd with the unit id from string resources; its
     * onAdClosed is the way back to the main screen after it is shown.
     */
    public void loadAmFullAd() {
        amFullAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        amFullAd.setAdUnitId(getResources().getString(R.string.am_full_ads));
        // The request registers the device id held in resources as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.device_test_id)).build();
        amFullAd.loadAd(adRequest);
        amFullAd.setAdListener(new AdListenerWrapper(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(logTag, "LoadFullAm onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i(logTag, "LoadFullAm onAdFailedToLoad");

            }

            // Closing the ad opens the main screen without the fade, since the ad covered the
            // splash.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showMainScreen(false);
            }
        });
    }

    /**
     * Same role for fbFullAd: the load and error callbacks only log, and onInterstitialDismissed
     * opens the main screen without the fade.
     */
    public void loadFbFullAd() {
        fbFullAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_full_ads));
        fbFullAd.loadAd();
        fbFullAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.i(logTag, "LoadFullFb onAdLoaded");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Log.i(logTag, "LoadFullFb onError = " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                showMainScreen(false);
            }
        });
    }

    /**
     * Results are passed on to the static PurchaseManager created in onCreate, when one exists.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adManager != null)
            adManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without the splash the default back behaviour applies; with it, presses before the main
     * screen is visible are ignored. On the main screen an online user who has not rated gets the
     * exit dialog; otherwise two presses within 1000 ms exit and a single press shows the press
     * again toast.
     */
    @Override
    public void onBackPressed() {
        if(!showSplash) {
            super.onBackPressed();
        } else {
            if (mainVisible) {
                if (AppUtils.isNetworkConnected(getApplicationContext()) && !prefs.getBooleanValue("KEY_SHOW_RATE_DIALOG")) {
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showExitDialog();
                } else if (lastBackPress + 1000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pc_press_once_again_to_exit, Toast.LENGTH_LONG).show();
                }
                // Every press on the main screen resets the timer, so presses at t and t + 800 ms
                // exit while t and t + 1500 ms only show the toast again.
                lastBackPress = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sets up preferences, remote config, purchases and the background service, then either runs
     * the splash chain or shows the dashboard at once. The layout must be set before
     * setDefaultLanguage, which relabels views, and prefs must exist before it stores the
     * language. Any exception ends the activity through finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AudienceNetworkAds.initialize(this);

            setContentView(R.layout.activity_charge_master);
            prefs = new ChargeMasterDatabase(getApplicationContext());
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // EXTRA_SHOW_FLASH_SCREEN defaults to true, so launches without that extra get the
                // splash.
                showSplash = bundle.getBoolean("EXTRA_SHOW_FLASH_SCREEN", true);
            }

            remoteConfig = FirebaseRemoteConfig.getInstance();
            updateDialog = new DialogHelper(this);
            // adManager is static and replaced on each onCreate; its listener does nothing on
            // success or failure.
            adManager = new PurchaseManager(this, adListener);

            settings = new DeviceSettings(getApplicationContext());
            shimmer = new Shimmer();
            setDefaultLanguage();

            // Starts MyAppService when it is not already running, as a foreground service on
            // Android O and later.
            if (!AppUtils.isServiceRunning(getApplicationContext(), MyAppService.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getApplicationContext(), MyAppService.class));
                } else {
                    startService(new Intent(getApplicationContext(), MyAppService.class));
                }
            }

            // Capacity is read once here and used by the capacity gauge and updateBatteryDetails.
            BatteryState.batteryCapacity = AppUtils.getBatteryCapacity(getApplicationContext());

            // Ad loading starts before the splash views and animations, so the loads run while the
            // splash plays.
            if (showSplash) {
                loadFullScreenAds();
                bindSplashViews();
                initSplashAnimations();
                setSplashListeners();
            }
            // bindViews runs on both paths and must come before the direct onResume call below,
            // which writes to the bound views.
            bindViews();
            applyFonts();
            setSystemBarColors();

            // Without the splash this repeats showMainScreen's work minus the fade: the splash
            // view is hidden, mainVisible set, the native ad timer and app count started, and
            // onResume called directly.
            if (!showSplash) {
                findViewById(R.id.view_splash).setVisibility(View.GONE);
                mainVisible = true;
                mainDelayTimer.start();
                countRunningApps();
                onResume();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Empty purchase callbacks handed to PurchaseManager in onCreate.
     */
    PurchaseManager.PurchaseListener adListener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }

    };

    /**
     * After the normal teardown this requests garbage collection and then kills this app's own
     * process, so anything else running in that process ends with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Unregisters the battery receiver only once the main screen is visible, because onResume
     * registers it only then; the exception from a receiver that is not registered is printed and
     * ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainVisible) {
            try {
                this.unregisterReceiver(this.batteryReceiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Does nothing of its own until mainVisible is true; showMainScreen and the no-splash path in
     * onCreate call it directly to do this work the first time.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mainVisible) {
                applyLanguage();
                updateSettingButtons();
                // Resetting firstBatteryEvent makes the broadcast delivered right after
                // registration replay the full animations.
                firstBatteryEvent = true;
                useCelsius = prefs.getBooleanValue("KEY_TEMP_UNIT_C");
                if (useCelsius) {
                    tempUnitText.setText("°C");
                } else {
                    tempUnitText.setText("°F");
                }
                // The same receiver is registered for both actions; the single unregisterReceiver
                // in onPause removes both registrations.
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                registerReceiver(batteryReceiver, new IntentFilter("CHARGE_MASTER_HISTORY_UPDATED"));
                // When in-app ads are no longer shown, the pro button and the native ad card are
                // hidden; adCardView stays null until loadNativeAds has run.
                if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
                    getProButton.setVisibility(View.VISIBLE);
                } else {
                    getProButton.setVisibility(View.GONE);
                    if (adCardView != null)
                        adCardView.setVisibility(View.GONE);
                }
                // The remote config check runs only on the splash path.
                if(showSplash) {
                    checkForceUpdate();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On Lollipop and later the status and navigation bars take color_app_bg; older versions use a
     * translucent status bar over a black placeholder view through applyStatusBarColor.
     */
    public void setSystemBarColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_app_bg));
        } else {
            applyStatusBarColor(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }
    }

    /**
     * Assigns FontProvider faces by view id to the splash texts, action bar titles, battery and
     * gauge readings, charge steps and quick setting labels. The splash ids are looked up even
     * when the splash is skipped, as the same layout holds them.
     */
    private void applyFonts() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        TextView text;
        text = (TextView) findViewById(R.id.title_name);
        fontProvider.applyCondensedBold(text);
        text = (TextView) findViewById(R.id.title_name_2);
        fontProvider.applyCondensedLight(text);
        text = (TextView) findViewById(R.id.tv_app_content);
        fontProvider.applyRegular(text);

        text = (TextView) findViewById(R.id.action_bar_title_name);
        fontProvider.applyCondensedBold(text);
        text = (TextView) findViewById(R.id.action_bar_title_name_2);
        fontProvider.applyCondensedLight(text);

        text = (TextView) findViewById(R.id.tv_battery_percent);
        fontProvider.applyCondensedRegular(text);
        text = (TextView) findViewById(R.id.tv_battery_percent_unit);
        fontProvider.applyCondensedRegular(text);
        text = (TextView) findViewById(R.id.tv_battery);
        fontProvider.applyCondensedBold(text);
        text = (TextView) findViewById(R.id.tv_time_left);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_time_h);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_time_h_unit);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_time_m);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_time_m_unit);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_charge_issue_count);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(R.id.tv_btn_start_fast_charge);
        fontProvider.applyRegular(text);

        text = (TextView) findViewById(R.id.tv_charging_type);
        fontProvider.applyRegular(text);

        ShimmerTextView stext;
        stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge);
        fontProvider.applyRegular(stext);
        stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge);
        fontProvider.applyRegular(stext);
        stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge);
        fontProvider.applyRegular(stext);

        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_temp_value);
        fontProvider.applyCondensedRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_temp_unit);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_temp);
        fontProvider.applyRegular(text);

        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_voltage_value);
        fontProvider.applyCondensedRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_voltage_unit);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_voltage);
        fontProvider.applyRegular(text);

        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_capacity_value);
        fontProvider.applyCondensedRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_capacity_unit);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_capacity);
        fontProvider.applyRegular(text);

        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_wifi);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_data);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_bluetooth);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_sync);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_sound);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_brightness);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_time_out);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_button_setting_gps);
        fontProvider.applyRegular(text);
        text = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_setting_time_out);
        fontProvider.applyCondensedBold(text);
    }

    /**
     * Looks up the system status_bar_height dimension and returns its pixel size, or 0 when the
     * resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Finds every dashboard view and wires clicks: the pro button, start button and four cards go
     * to mainClickListener, the eight quick setting buttons to settingsClickListener.
     */
    private void bindViews() {
        getProButton = (FrameLayout) findViewById(R.id.icon_get_pro);
        getProButton.setOnClickListener(mainClickListener);

        batteryPercentText = (TextView) findViewById(R.id.tv_battery_percent);
        timeLeft = (TextView) findViewById(R.id.tv_time_left);
        hoursText = (TextView) findViewById(R.id.tv_time_h);
        minutesText = (TextView) findViewById(R.id.tv_time_m);
        issueCountText = (TextView) findViewById(R.id.tv_charge_issue_count);
        startChargeText = (TextView) findViewById(R.id.tv_btn_start_fast_charge);
        warningIcon = (ImageView) findViewById(R.id.ic_warning);
        batteryWave = (ProgressWaveView) findViewById(R.id.wave_view_battery_info);
        issueView = (LinearLayout) findViewById(R.id.view_charge_issue);
        startChargeButton = (FrameLayout) findViewById(R.id.btn_start_fast_charge);
        startChargeButton.setOnClickListener(mainClickListener);

        chargingTypeIcon = (ImageView) findViewById(R.id.img_charging_type);
        chargingTypeText = (TextView) findViewById(R.id.tv_charging_type);
        fastChargeStep = (ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge);
        fullChargeStep = (ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge);
        trickleChargeStep = (ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge);

        fullArrowIcon = (ImageView) findViewById(R.id.img_arrow_full);
        trickleArrowIcon = (ImageView) findViewById(R.id.img_arrow_trickle);

        tempValueText = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_temp_value);
        tempUnitText = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_temp_unit);
        voltageValueText = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_voltage_value);
        capacityValueText = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_battery_capacity_value);
        tempGauge = (HoloCircularProgressBar) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.progress_bar_temp);
        voltageGauge = (HoloCircularProgressBar) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.progress_bar_voltage);
        capacityGauge = (HoloCircularProgressBar) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.progress_bar_capacity);

        wifiButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_wifi);
        dataButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_data);
        bluetoothButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_bluetooth);
        syncButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_sync);
        soundButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_sound);
        brightnessButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_brightness);
        timeOutButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_time_out);
        gpsButton = (FrameLayout) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.button_setting_gps);

        wifiIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_wifi);
        dataIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_data);
        bluetoothIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_bluetooth);
        syncIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_sync);
        soundIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_sound);
        brightnessIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_brightness);
        timeOutIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_time_out);
        gpsIcon = (ImageView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.ic_button_setting_gps);

        timeOutText = (TextView) findViewById(fastcharge.fastcharging.chargemaster.batterydoctor.R.id.tv_setting_time_out);

        wifiButton.setOnClickListener(settingsClickListener);
        dataButton.setOnClickListener(settingsClickListener);
        bluetoothButton.setOnClickListener(settingsClickListener);
        syncButton.setOnClickListener(settingsClickListener);
        soundButton.setOnClickListener(settingsClickListener);
        brightnessButton.setOnClickListener(settingsClickListener);
        timeOutButton.setOnClickListener(settingsClickListener);
        gpsButton.setOnClickListener(settingsClickListener);


        chargeHistoryCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_charge_history);
        chargeHistoryCard.setOnClickListener(mainClickListener);
        appSettingCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_app_setting);
        appSettingCard.setOnClickListener(mainClickListener);
        shareAppCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_share_app);
        shareAppCard.setOnClickListener(mainClickListener);
        privacyPolicyCard = (com.rey.material.widget.LinearLayout) findViewById(R.id.card_privacy_policy);
        privacyPolicyCard.setOnClickListener(mainClickListener);
    }

    /**
     * Estimates remaining time from BatteryState.msPerPercent: while plugged it counts the percent
     * still to charge, otherwise the percent left to use, and writes two-digit hours and minutes.
     */
    public void updateTimeLeft() {
        int timeLeftInMillis;
        if (BatteryState.plugged > 0) {
            timeLeft.setText(R.string.du_charging_left);
            // The cast applies to msPerPercent alone, so the product is int arithmetic; for levels
            // 0 to 100 the largest product, 660000 × 101, still fits in an int.
            timeLeftInMillis = (int) BatteryState.msPerPercent * (101 - BatteryState.level);
        } else {
            timeLeft.setText(R.string.du_time_left);
            timeLeftInMillis = (int) BatteryState.msPerPercent * BatteryState.level;
        }
        // Example: 33,000,000 ms gives 9 whole hours, shown as 09, and a 600,000 ms remainder,
        // shown as 10 minutes.
        hoursText.setText(String.format("%02d", timeLeftInMillis / (1000 * 60 * 60)));
        minutesText.setText(String.format("%02d", timeLeftInMillis % (1000 * 60 * 60) / (1000 * 60)));
    }

    /**
     * Writes the temperature, voltage and capacity texts straight from BatteryState without
     * animation, using the same formulas as the gauge animations' end handlers.
     */
    public void updateBatteryDetails() {
        if (useCelsius) {
            tempValueText.setText(String.format("%.1f", BatteryState.temperature));
        } else {
            tempValueText.setText(String.format("%.1f", BatteryState.temperature * 1.8f + 32));
        }
        voltageValueText.setText(String.format("%.1f", BatteryState.voltage));
        // Capacity 4000 at level 50 shows 2000.
        capacityValueText.setText(String.format("%d", (int) (BatteryState.batteryCapacity / 100.0f * BatteryState.level)));
    }

    /**
     * Saves the system language code in lower case, such as en, as the fallback applyLanguage uses
     * for the n/a setting, then applies the chosen language.
     */
    public void setDefaultLanguage() {
        prefs.setStringValue("KEY_LANGUAGE_LOCATION_DEFAULT", getResources().getConfiguration().locale.getLanguage().toLowerCase());
        applyLanguage();
    }

    /**
     * Sets the default locale from the saved language, updates the base context's configuration
     * and re-sets the dashboard labels so they take the new language.
     */
    public void applyLanguage() {
        final Locale locale;
        try {
            String language = prefs.getStringValue("KEY_LANGUAGE_LOCATION");
            Log.i("dev.tester", "changeLanguage = " + language);
            // The literal n/a selects the saved system language.
            if (language.toLowerCase().equalsIgnoreCase("n/a")) {
                language = prefs.getStringValue("KEY_LANGUAGE_LOCATION_DEFAULT");
            }
            // A value with a space is read as language then country: pt BR gives Locale(pt, BR),
            // while en gives Locale(en).
            String getLan[] = language.split(" ");
            if (getLan.length > 1) {
                locale = new Locale(getLan[0], getLan[1]);
            } else {
                locale = new Locale(getLan[0]);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();

            config.locale = locale;
            // Updating the configuration affects resources loaded afterwards, so the labels below
            // are set again to pick up the new language.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

            TextView text;
            text = (TextView) findViewById(R.id.tv_battery);
            text.setText(R.string.sm_battery);

            text = (TextView) findViewById(R.id.tv_time_h_unit);
            text.setText(R.string.du_home_digital_time_hour);
            text = (TextView) findViewById(R.id.tv_time_m_unit);
            text.setText(R.string.du_home_digital_time_minute);

            ShimmerTextView stext;
            stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_fast_charge);
            stext.setText(R.string.du_healthy_charging_tips_1);
            stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_full_charge);
            stext.setText(R.string.du_healthy_charging_tips_2);
            stext = (ShimmerTextView) findViewById(R.id.tv_charge_step_trickle_charge);
            stext.setText(R.string.du_healthy_charging_tips_3);

            text = (TextView) findViewById(R.id.tv_battery_voltage);
            text.setText(R.string.du_voltage);
            text = (TextView) findViewById(R.id.tv_battery_voltage_unit);
            text.setText(R.string.du_voltage_unit);

            text = (TextView) findViewById(R.id.tv_battery_capacity);
            text.setText(R.string.du_capacity);
            text = (TextView) findViewById(R.id.tv_battery_capacity_unit);
            text.setText(R.string.du_battery_capacity_unit);

            text = (TextView) findViewById(R.id.tv_battery_temp);
            text.setText(R.string.du_temperature);

            text = (TextView) findViewById(R.id.tv_button_setting_wifi);
            text.setText(R.string.du_wifi);
            text = (TextView) findViewById(R.id.tv_button_setting_data);
            text.setText(R.string.du_btn_mobile_data);
            text = (TextView) findViewById(R.id.tv_button_setting_bluetooth);
            text.setText(R.string.du_btn_bluetooth);
            text = (TextView) findViewById(R.id.tv_button_setting_sync);
            text.setText(R.string.bd_btn_auto_sync);
            text = (TextView) findViewById(R.id.tv_button_setting_sound);
            text.setText(R.string.du_btn_sound);
            text = (TextView) findViewById(R.id.tv_button_setting_brightness);
            text.setText(R.string.du_btn_brightness);
            text = (TextView) findViewById(R.id.tv_button_setting_time_out);
            text.setText(R.string.du_btn_screen_time_ot);

            text = (TextView) findViewById(R.id.tv_charge_history);
            text.setText(R.string.bd_charge_history);
            text = (TextView) findViewById(R.id.tv_setting);
            text.setText(R.string.pc_menu_setting);
            text = (TextView) findViewById(R.id.tv_share_app);
            text.setText(R.string.pc_share_apk_file);
            text = (TextView) findViewById(R.id.tv_privacy_policy);
            text.setText(R.string.pc_about_privacy);
        } catch (Exception e) {
            // Any failure, such as a missing view, is printed and the remaining labels keep their
            // old text.
            e.printStackTrace();
        }
    }


    /**
     * Runs from mainDelayTimer two seconds after the main screen shows; while in-app ads are shown
     * it binds the native ad containers into a new AdsManager with the native unit id resources
     * and starts loading. Load exceptions are logged, not rethrown.
     */
    private void loadNativeAds() {
        if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
            fbAdLayout = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amAdContainer = (android.widget.FrameLayout) findViewById(R.id.native_ad_am_container);
            adCardView = (RelativeLayout) findViewById(R.id.card_view_ads);
            nativeAdLoader = new AdsManager(getApplicationContext(), logTag);
            nativeAdLoader.setViews(amAdContainer, fbAdLayout, adCardView);
            nativeAdLoader.setStringIds(R.string.am_native_ads, R.string.fb_native_ads);
            // The pro button is made visible here as well as in onResume.
            getProButton.setVisibility(View.VISIBLE);
            try {
                nativeAdLoader.load();
            } catch (Exception e) {
                Log.i("dev.tester", "Exception = " + e.getMessage());
            }
        }
    }
}
