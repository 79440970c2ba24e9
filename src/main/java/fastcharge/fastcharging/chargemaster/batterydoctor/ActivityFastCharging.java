/*
 * Runs the charge-boost screen: it kills background processes of other apps, applies the saved
 * radio and sync preferences, and then shows a done state, optionally after a full-screen ad.
 * onCreate builds the helpers, starts ad loading, and then initViews starts ProcessScanTask on the
 * thread pool. The task's progress calls drop app icons into four rotating containers and update
 * the scanning label. Its completion runs showDoneAnimation, which starts hideTimer. hideTimer
 * either shows a loaded full ad, whose close or dismiss callback reveals the done layout, or
 * reveals it directly.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdListenerWrapper;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdsManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.PurchaseManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.AppUtils;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.DeviceSettings;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.WaveDrawable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ActivityFastCharging extends AppCompatActivity {

    /**
     * Used as the log tag here, and also passed to AdsManager.
     */
    private String logTag = "ActivityFastCharging";

    private FrameLayout backButton;

    private WaveDrawable waveDrawable;
    private View waveView;

    private ImageView fanImage;
    private ImageView doneTickImage;

    private TextView infoText;
    private TextView statusText;

    private FrameLayout scanContainer;
    private LinearLayout doneContainer;

    /**
     * Each row holds three placements for one boost container, and the random column in
     * addBoostIcon picks one of them.
     */
    private int[] gravityRowA = new int[]{Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.LEFT | Gravity.BOTTOM};
    private int[] gravityRowB = new int[]{Gravity.LEFT | Gravity.TOP, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] gravityRowC = new int[]{Gravity.RIGHT | Gravity.TOP, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] gravityRowD = new int[]{Gravity.RIGHT | Gravity.BOTTOM, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT};

    /**
     * The row index matches the boostContainers index, so container k always draws its gravities
     * from row k.
     */
    private int[][] gravityTable = new int[][]{gravityRowA, gravityRowB, gravityRowC, gravityRowD};
    private FrameLayout[] boostContainers = new FrameLayout[4];
    /**
     * Round-robin cursor over boostContainers, always kept in 0..3 by the wrap in addBoostIcon.
     */
    private int boostIndex = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute. While it is true, onBackPressed does
     * nothing, so neither the system back key nor the back button can leave mid-scan.
     */
    private boolean isScanning = false;
    /**
     * Kept only so onDestroy can cancel a scan that is still running.
     */
    private AsyncTask<Void, Drawable, Void> scanTask;
    private RelativeLayout adCardContainer;
    private FrameLayout amNativeAdContainer;
    private NativeAdLayout fbNativeAdContainer;
    AdsManager adLoader;
    /**
     * fbFullAd and amFullAd stay null unless initAds passed the in-app check, and hideTimer treats
     * both null as "no ad, show the result".
     */
    private InterstitialAd fbFullAd;
    private com.google.android.gms.ads.InterstitialAd amFullAd;
    /**
     * powerSettings and settingsPrefs are read on the scan task's background thread, so onCreate
     * must build them before initViews starts the task.
     */
    private DeviceSettings powerSettings;
    private ChargeMasterDatabase settingsPrefs;

    /**
     * Sets result mode 11 before going back, but onBackPressed ignores the call while a scan runs,
     * so the activity stays open with the result already set.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    Intent data = new Intent();
                    data.putExtra(
                            "RESULT_MODE"
                            , 11);
                    ActivityFastCharging.this.setResult(RESULT_OK, data);
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Does nothing when PurchaseManager says in-app content should not show, which leaves all ad
     * fields null. Any exception from the three loads is only logged, so a failed ad load never
     * stops onCreate.
     */
    private void initAds() {
        if (PurchaseManager.shouldShowInApp(this.getApplicationContext())) {
            fbNativeAdContainer = this.findViewById(R.id.native_ad_fb_container);
            amNativeAdContainer = this.findViewById(R.id.native_ad_am_container);
            adCardContainer = this.findViewById(R.id.card_view_ads);
            adLoader = new AdsManager(this.getApplicationContext(), logTag);
            adLoader.setViews(amNativeAdContainer, fbNativeAdContainer, adCardContainer);
            adLoader.setStringIds(R.string.am_native_ads, R.string.fb_native_ads);
            adLoader.setLayoutIds(R.layout.native_ads_fb_card_lager, R.layout.native_ads_am_unified_card_large);
            try {
                this.loadFbFullAd();
                this.loadAmFullAd();
                adLoader.load();
            } catch (Exception ex) {
                Log.i(logTag, "Exception = " + ex.getMessage());
            }
        }
    }

    /**
     * Called on the UI thread from onProgressUpdate, and a null icon is ignored. The container is
     * chosen by boostIndex and the placement by a random column. For example, boostIndex 2 with n
     * = 1 places the icon at CENTER_VERTICAL|RIGHT inside boost_container_3 with
     * anim_item_boost_3, and the next icon goes to container 4.
     */
    public void addBoostIcon(Drawable myIcon) {
        //Random n icon will move
        if (null != myIcon) {
            // Yields 0, 1 or 2, one index per column of a gravity row.
            int n = new Random().nextInt(gravityRowA.length - 1 + 1) + 0;
            int sideLength = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = sideLength;
            params.width = sideLength;
            params.gravity = gravityTable[boostIndex][n];
            Animation animation;
            // The animation is chosen from boostIndex before it advances, so it matches the
            // container that receives the view.
            if (boostIndex == 0) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);
            } else if (boostIndex == 1) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_2);
            } else if (boostIndex == 2) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_3);
            } else if (boostIndex == 3) {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_4);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_0);
            }
            final ImageView iconView = new ImageView(this);
            boostContainers[boostIndex].addView(iconView, params);
            // Wraps after the fourth container, so icons cycle 0,1,2,3,0,…
            boostIndex++;
            if (boostIndex >= boostContainers.length) {
                boostIndex = 0;
            }

            iconView.setImageDrawable(myIcon);
            iconView.startAnimation(animation);
            // Hides the icon once its flight ends rather than leaving it parked at its end
            // position.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iconView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Used only below LOLLIPOP, where the window cannot colour the status bar itself. It makes the
     * bar translucent and sizes a placeholder view to the system bar height so the given colour
     * shows behind it.
     */
    public void setStatusBarTint(View statusBar, int color) {
        //status bar height
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // apply flag
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Every close, including the one in onCreate's catch, uses the same slide-out transition as
     * onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        // slide out when closing
        overridePendingTransition(R.anim.slide_out_left,
                R.anim.anim_fade_out);
    }

    /**
     * Shows the done layout, after the full ad closes or when no full ad is shown
     */
    public void showDoneLayout() {
        {
            ((ImageView) findViewById(R.id.img_done)).setColorFilter(getResources().getColor(R.color.color_yellow));
            // The done container is revealed by sliding in from the right. It was hidden in
            // initViews, so this is its first appearance.
            Animation slideInFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            doneContainer.setVisibility(View.VISIBLE);
            doneContainer.startAnimation(slideInFromRight);
        }
    }

    /**
     * Creates amFullAd and requests it at once, using the device test id from resources. The
     * overridden onAdClosed() shows the done layout, which the amFullAd branch of hideTimer
     * depends on to reveal the result.
     */
    public void loadAmFullAd() {
        amFullAd = new com.google.android.gms.ads.InterstitialAd(this);
        amFullAd.setAdUnitId(getResources().getString(R.string.am_full_ads));
        // Requests are built with the test device id from resources.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(getString(R.string.device_test_id));

        amFullAd.loadAd(adRequestBuilder.build());
        // Set the ad listener.
        amFullAd.setAdListener(new AdListenerWrapper(this.getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i(logTag, "LoadAmFull onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i(logTag, "LoadAmFull onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showDoneLayout();
            }
        });
    }

    /**
     * Creates and requests fbFullAd. Only the overridden onInterstitialDismissed() leads on to the
     * done layout; the other overrides just log or do nothing.
     */
    public void loadFbFullAd() {
        // Created with the application rather than the activity, and loading starts before the
        // listener is attached.
        fbFullAd = new InterstitialAd(this.getApplication()
                , this.getString(R.string.fb_full_ads));
        fbFullAd.loadAd();
        fbFullAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.i(logTag, "LoadFbFull onAdLoaded");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.i(logTag, "LoadFbFull onError");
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
                showDoneLayout();
            }

        });
    }

    /**
     * Binds the views, starts the endless wave and fan animations, and shows the scan view while
     * hiding the done view. It starts the scan task last, so every view the task's callbacks touch
     * is already bound.
     */
    public void initViews() {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(backClickListener);

        waveView = findViewById(R.id.wave_fast_charging);
        fanImage = (ImageView) findViewById(R.id.img_fast_charging_fan);
        fanImage.setColorFilter(getResources().getColor(R.color.color_cyan_fan));
        // Radius is half the wave dimension, in pixels. For example, a 200 px dimension gives
        // radius 100, with 0.4f as the third argument.
        waveDrawable = new WaveDrawable(getResources().getColor(R.color.color_cyan_wave), this.getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2, 0.4f);
        waveView.setBackgroundDrawable(waveDrawable);
        waveDrawable.setAnimationTime(1500);
        waveDrawable.setSingleWave(false);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());
        waveDrawable.startAnimation();
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        fanImage.startAnimation(rotation);
        doneTickImage = (ImageView) findViewById(R.id.img_done_tick);
        boostContainers[0] = (FrameLayout) findViewById(R.id.boost_container_1);
        boostContainers[1] = (FrameLayout) findViewById(R.id.boost_container_2);
        boostContainers[2] = (FrameLayout) findViewById(R.id.boost_container_3);
        boostContainers[3] = (FrameLayout) findViewById(R.id.boost_container_4);
        infoText = (TextView) findViewById(R.id.tv_fast_charging_content_info);
        statusText = (TextView) findViewById(R.id.tv_fast_charging);
        scanContainer = (FrameLayout) findViewById(R.id.view_fast_charging);
        doneContainer = (LinearLayout) findViewById(R.id.view_done);
        scanContainer.setVisibility(View.VISIBLE);
        doneContainer.setVisibility(View.GONE);
        // The thread-pool executor lets the scan run in parallel with any other AsyncTask rather
        // than queue behind it on the serial executor.
        scanTask = new ProcessScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pairs each killed target with two progress calls: publishIcon sends the icon, then an empty
     * publishProgress refreshes the label from currentTarget.
     */
    public class ProcessScanTask extends AsyncTask<Void, Drawable, Void> {

        /**
         * Written on the background thread and read in onProgressUpdate on the UI thread.
         */
        String currentTarget;

        /**
         * Picks a target list by API level and handles each target the same way: kill its
         * background processes, publish its icon and label, then sleep 100 ms so each icon
         * animates visibly. For example, 30 targets take at least 3 s. Any exception skips the
         * rest, including the settings changes, but the method still returns normally, so
         * onPostExecute runs.
         */
        @Override
        protected Void doInBackground(Void... voidsArray) {
            try {

                ActivityManager mActManager = (ActivityManager) ActivityFastCharging.this.getSystemService(Context.ACTIVITY_SERVICE);
                // Above N_MR1 the running-process lists are not used. Every installed non-system
                // package becomes a target instead.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    final PackageManager pm = ActivityFastCharging.this.getPackageManager();
                    List<PackageInfo> packages = pm.getInstalledPackages(0);
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo p = packages.get(i);

                        // Only packages flagged FLAG_SYSTEM are skipped, so updated or user apps
                        // remain targets.
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                            continue;//Hide system application

                        mActManager.killBackgroundProcesses(p.packageName);

                        Drawable drawable = AppUtils.getApplicationIcon(p.packageName, getApplicationContext());
                        this.publishIcon(drawable);
                        String appName = AppUtils.getApplicationLabel(p.packageName, getApplicationContext());
                        this.setCurrentTarget(appName);
                        this.publishProgress(new Drawable[]{});
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Between LOLLIPOP and N_MR1, running services are grouped by package, so each
                    // package is handled once, however many services it runs.
                    Hashtable<String, List<RunningServiceInfo>> servicesByPackage = new Hashtable<String, List<RunningServiceInfo>>();

                    for (RunningServiceInfo info : ((ActivityManager) ActivityFastCharging.this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                        //Packages by name with multiple processes
                        String packageName = info.service.getPackageName();
                        if (servicesByPackage.get(packageName) == null) {
                            List<RunningServiceInfo> packageServices = new ArrayList<RunningServiceInfo>();
                            packageServices.add(info);
                            servicesByPackage.put(packageName, packageServices);
                        } else {
                            servicesByPackage.get(packageName).add(info);
                        }
                    }
                    Set<String> keys = servicesByPackage.keySet();
                    for (String key : keys) {
                        List<RunningServiceInfo> services = servicesByPackage.get(key);
                        // The process name is cut at ':', so "com.app:remote" becomes "com.app".
                        // Names containing this app's own package are left alone.
                        if (!services.get(0).process.split(":")[0].contains(ActivityFastCharging.this.getPackageName())) {

                            mActManager.killBackgroundProcesses(services.get(0).process.split(":")[0]);
                            Drawable drawable = AppUtils.getApplicationIcon(services.get(0).process.split(":")[0], getApplicationContext());
                            this.publishIcon(drawable);
                            String appName = AppUtils.getApplicationLabel(services.get(0).process.split(":")[0], getApplicationContext());
                            this.setCurrentTarget(appName);
                            this.publishProgress(new Drawable[]{});
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The map is emptied after use.
                    servicesByPackage.clear();
                } else
                    for (ActivityManager.RunningAppProcessInfo process : mActManager.getRunningAppProcesses()) {
                        // At LOLLIPOP and below, each running process is a target, except those
                        // whose name contains this app's package.
                        if (process.processName.contains(ActivityFastCharging.this.getPackageName())) {
                            continue;
                        }
                        mActManager.killBackgroundProcesses(process.processName);

                        Drawable drawable = AppUtils.getApplicationIcon(process.processName, getApplicationContext());
                        this.publishIcon(drawable);
                        String appName = AppUtils.getApplicationLabel(process.processName, getApplicationContext());
                        this.setCurrentTarget(appName);
                        this.publishProgress(new Drawable[]{});
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                // Wi-Fi, sync and Bluetooth are turned off unless their stored switch is true.
                // Auto-brightness works the other way and is only turned on when its switch is
                // true.
                if (!settingsPrefs.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI")) {
                    powerSettings.setWifiEnabled(false);
                }
                if (!settingsPrefs.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC")) {
                    powerSettings.setMasterSyncAutomatically(false);
                }
                if (!settingsPrefs.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH")) {
                    powerSettings.setBluetoothEnabled(false);
                }
                if (settingsPrefs.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS")) {
                    powerSettings.setAutoBrightnessEnabled(true);
                }


                // Shows a final pseudo-step whose text comes from the optimize string plus " CPU,
                // GPU, RAM", held for 1.5 s before the done state.
                this.setCurrentTarget(ActivityFastCharging.this.getText(R.string.sm_btn_optimize) + " CPU, GPU, RAM");
                this.publishProgress(new Drawable[]{});
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null. The result only signals completion to onPostExecute.
            return null;
        }

        /**
         * Wraps the icon in a one-element array, which onProgressUpdate reads as an icon to place.
         */
        public void publishIcon(Drawable drawable) {
            this.publishProgress(new Drawable[]{drawable});
        }

        public void setCurrentTarget(String label) {
            this.currentTarget = label;
        }

        /**
         * Not reached if onDestroy cancelled the task, so the done sequence never starts on a
         * destroyed activity.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isScanning = false;
            showDoneAnimation();
        }

        /**
         * Runs on the UI thread before doInBackground, so back presses are blocked from the first
         * kill onward.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isScanning = true;
        }

        /**
         * An empty array only refreshes the label, and a non-empty one also places values[0] as an
         * icon.
         */
        @Override
        protected void onProgressUpdate(Drawable... values) {
            if (values != null && values.length > 0) {
                addBoostIcon(values[0]);
            }
            if (null != infoText && currentTarget != null) {
                infoText.setText(getText(R.string.du_scanning) + " " + currentTarget);
            }
        }

    }

    /**
     * From LOLLIPOP on, the window colours the status and navigation bars itself. Below it, the
     * statusBarBackground view is tinted black instead.
     */
    public void initStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color_app_bg));
        } else
            setStatusBarTint(findViewById(R.id.statusBarBackground), Color.BLACK);
        //Set Navigation Bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.color_app_bg));
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Must run after initViews, because statusText and infoText are assigned there.
     */
    public void applyFonts() {
        FontProvider fp = new FontProvider(this.getApplicationContext());
        fp.applyCondensedRegular(statusText);
        fp.applyCondensedRegular(infoText);
        fp.applyCondensedBold((TextView) findViewById(R.id.title_name));
        fp.applyRegular((TextView) findViewById(R.id.tv_fast_charging_done_info));
    }

    /**
     * Swallowed entirely while isScanning is true. Otherwise it goes back with the slide-out
     * transition.
     */
    @Override
    public void onBackPressed() {
        if (!isScanning) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left,
                    R.anim.anim_fade_out);
        }
    }

    /**
     * Order matters here. Settings helpers come first because the scan reads them, ads come next
     * so they can load during the scan, and views follow because initViews starts the scan. Any
     * exception in this sequence finishes the activity at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_fast_charging);
            AudienceNetworkAds.initialize(this);
            // Asks the system to close open system dialogs before the scan starts.
            this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            powerSettings = new DeviceSettings(this.getApplicationContext());
            settingsPrefs = new ChargeMasterDatabase(this.getApplicationContext());
            initAds();
            initViews();
            initStatusBar();
            applyFonts();
        } catch (Exception ex) {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending hideTimer so its onFinish cannot touch views or ads after destruction.
        hideTimer.cancel();
        // cancel(true) interrupts the worker, but its sleeps catch the interruption and carry on,
        // so the loop may run further. The cancellation still keeps onPostExecute from running.
        if (scanTask != null)
            scanTask.cancel(true);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Reads the platform's status_bar_height dimension. Returns 0 when that resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A 500 ms pause after the done tick appears, with empty ticks. Only onFinish matters.
     */
    private final CountDownTimer hideTimer = new CountDownTimer(500, 50) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            scanContainer.setVisibility(View.GONE);
            Animation fadeOut = AnimationUtils.loadAnimation(ActivityFastCharging.this.getApplicationContext(), R.anim.anim_fade_out);
            scanContainer.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Prefers the Audience Network ad over the AdMob one, and only shows one that
                    // has finished loading. Every other case reveals the done layout at once. A
                    // shown ad defers the reveal to its dismiss or close callback.
                    if (amFullAd != null || fbFullAd != null) {
                        //LoadFull Ads
                        if ((PurchaseManager.shouldShowInApp(ActivityFastCharging.this.getApplicationContext()))) {
                            if ((null != fbFullAd) && fbFullAd.isAdLoaded()) {
                                fbFullAd.show();
                            } else if ((null != amFullAd) && amFullAd.isLoaded()) {
                                amFullAd.show();
                            } else
                                showDoneLayout();
                        } else {
                            showDoneLayout();
                        }
                    } else
                        showDoneLayout();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    /**
     * Runs from onPostExecute. A single fade-out instance drives the fan, status text and info
     * text, so its one listener fires once for all three.
     */
    public void showDoneAnimation() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fanImage.startAnimation(fadeOut);
        statusText.startAnimation(fadeOut);
        infoText.setVisibility(View.INVISIBLE);
        infoText.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the spinning fan for the done tick and sets the done text. Starting
                // hideTimer here chains on to the ad-or-result step.
                fanImage.setVisibility(View.GONE);
                doneTickImage.setVisibility(View.VISIBLE);
                doneTickImage.setColorFilter(getResources().getColor(R.color.color_cyan_1));
                Animation animation_scale_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                doneTickImage.startAnimation(animation_scale_up);
                statusText.setText(getString(R.string.sm_done));
                Animation fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                statusText.startAnimation(fade_in);
                hideTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
