/*
 * Runs a timed optimize screen. When it is created, a background task asks the system to kill the
 * background processes of other apps and sends each app's icon and label to the UI, where the
 * icons animate out of four containers in turn. When the task ends, the fan fades into a done tick
 * and a 500 ms timer fades out the scanning view. Then either a loaded interstitial is shown or
 * the done view slides in, and closing the interstitial also brings in the done view. The
 * optimizing flag, set and cleared by the task, blocks the back key while it runs.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdListenerWrapper;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdsManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.PurchaseManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.AppUtils;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.DeviceSettings;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;
import fastcharge.fastcharging.chargemaster.batterydoctor.view.WaveDrawable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ActivityBatteryOptimize extends AppCompatActivity {

    /**
     * Tag for every Log.i call here; it is also passed to AdsManager.
     */
    private String logTag = "ActivityFastCharging";

    private FrameLayout backButtonLayout;
    private View waveView;
    private ImageView fanImage;
    private TextView titleText;
    private ImageView doneTickImage;
    private TextView contentInfoText;
    private FrameLayout scanningView;
    private LinearLayout doneView;
    private WaveDrawable waveDrawable;
    private DeviceSettings deviceSettings;
    private RelativeLayout adCardLayout;
    private NativeAdLayout fbNativeAdContainer;
    AdsManager nativeAdLoader;
    private FrameLayout amNativeAdContainer;
    private com.google.android.gms.ads.InterstitialAd amFullAd;
    private InterstitialAd fbFullAd;

    /**
     * Each row holds three gravities for one boost container. The row index matches the container
     * index, and addBoostIcon picks one of the three entries at random.
     */
    private int[] gravitySet0 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.LEFT};
    private int[] gravitySet1 = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
    private int[] gravitySet2 = {Gravity.TOP | Gravity.RIGHT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] gravitySet3 = {Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL};
    /**
     * Indexed first by boostIndex (0..3), then by a random column (0..2).
     */
    private int[][] gravityTable = new int[][]{gravitySet0, gravitySet1, gravitySet2, gravitySet3};

    /**
     * Filled in initViews before the cleanup task is started, so they exist before the first
     * progress update reaches addBoostIcon.
     */
    private FrameLayout[] boostContainers = new FrameLayout[4];
    /**
     * Next container to receive an icon; it cycles 0, 1, 2, 3, 0 and so on.
     */
    private int boostIndex = 0;

    /**
     * True from the task's onPreExecute until its onPostExecute, both on the main thread;
     * onBackPressed reads it.
     */
    private boolean optimizing = false;
    private CleanupTask clearMemoryTask;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // The result (RESULT_OK with RESULT_MODE 11) is set before onBackPressed runs,
                    // so it is already recorded even when optimizing makes onBackPressed return
                    // without leaving.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, resultIntent);
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_optimize);
        // Asks the system to dismiss open system dialogs, such as the notification shade, so the
        // screen is fully visible.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        deviceSettings = new DeviceSettings(getApplicationContext());
        // Runs before initViews so the interstitials start loading before the cleanup task begins;
        // setupTextStyle must follow initViews because it styles titleText and contentInfoText,
        // which are assigned there.
        initNativeAds();
        initViews();
        setupStatusBar();
        setupTextStyle();
    }

    /**
     * Ads are set up only when PurchaseManager.shouldShowInApp is true. Otherwise amFullAd and
     * fbFullAd stay null, and the fade-out timer goes straight to showDoneView.
     */
    private void initNativeAds() {
        if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
            fbNativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amNativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            adCardLayout = (RelativeLayout) findViewById(R.id.card_view_ads);

            nativeAdLoader = new AdsManager(getApplicationContext(), logTag);
            nativeAdLoader.setViews(amNativeAdContainer, fbNativeAdContainer, adCardLayout);
            nativeAdLoader.setStringIds(R.string.am_native_ads, R.string.fb_native_ads);
            nativeAdLoader.setLayoutIds(R.layout.native_ads_fb_card_lager, R.layout.native_ads_am_unified_card_large);
            // These calls run in order, so an exception in one skips the rest: if loadFbFullAd
            // throws, neither the AdMob interstitial nor the native ad is loaded, and the error is
            // only logged.
            try {
                loadFbFullAd();
                loadAmFullAd();
                nativeAdLoader.load();
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Called on the main thread from onProgressUpdate. A null icon is ignored and does not advance
     * boostIndex.
     */
    public void addBoostIcon(Drawable icon) {
        if (icon != null) {
            Random rand = new Random();
            // (3 - 1) - 0 + 1 = 3, so this is nextInt(3) and gives 0, 1 or 2, one column of a
            // gravity row.
            int randomGravityId = rand.nextInt((gravitySet0.length - 1) - 0 + 1) + 0;
            // The dimension is truncated to whole pixels and used for both width and height, so
            // the icon is square.
            int iconWidth = (int) getResources().getDimension(R.dimen.icon_cool_down_width);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            iconParams.height = iconWidth;
            iconParams.width = iconWidth;
            iconParams.gravity = gravityTable[boostIndex][randomGravityId];

            Animation boostAnim;
            // Each container index gets its own boost animation.
            if (boostIndex == 0) {
                boostAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);
            } else if (boostIndex == 1) {
                boostAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_2);
            } else if (boostIndex == 2) {
                boostAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_3);
            } else if (boostIndex == 3) {
                boostAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_4);
            } else {
                boostAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_0);
            }

            final ImageView iconView = new ImageView(this);
            boostContainers[boostIndex].addView(iconView, iconParams);
            // Advances before the animation starts; after the fourth icon the index goes 3 → 4 and
            // wraps to 0.
            boostIndex++;
            if (boostIndex >= boostContainers.length) {
                boostIndex = 0;
            }
            iconView.setImageDrawable(icon);
            iconView.startAnimation(boostAnim);
            boostAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The icon is hidden rather than removed, so it stays in its container as a
                    // GONE child.
                    iconView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * On KitKat and later, makes the status bar translucent so content draws beneath it. It then
     * sizes the given placeholder view to the status bar height and paints it with the colour. On
     * older versions nothing changes.
     */
    public void tintStatusBar(View statusBar, int color) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Gives every finish the same exit transition as the back key.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps onFinish from touching views after destroy. Cancelling the
        // task with interrupt means AsyncTask skips onPostExecute, so showDoneState does not run.
        fadeOutTimer.cancel();
        if (clearMemoryTask != null)
            clearMemoryTask.cancel(true);
        super.onDestroy();
        // Only a hint to the runtime; collection is not guaranteed.
        Runtime.getRuntime().gc();
    }

    /**
     * Builds the AdMob interstitial from a resource ad unit and includes a test device id in the
     * request. Load results are only logged and passed to AdListenerWrapper. Closing the ad leads
     * to the done view, which replaces the fallback in the fade-out timer.
     */
    public void loadAmFullAd() {
        amFullAd = new com.google.android.gms.ads.InterstitialAd(this);
        amFullAd.setAdUnitId(getResources().getString(R.string.am_full_ads));
        // Request for Ads
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Add a test device to show Test Ads
        adRequestBuilder.addTestDevice(getString(R.string.device_test_id));
        // Start loading ads here...
        amFullAd.loadAd(adRequestBuilder.build());
        amFullAd.setAdListener(new AdListenerWrapper(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                Log.i(logTag, "LoadAmFull onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i(logTag, "LoadAmFull onAdFailedToLoad");
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showDoneView();
            }
        });
    }

    /**
     * Builds the Facebook interstitial with the application context. A failed load is only logged
     * and leaves isAdLoaded false, so the fade-out timer falls back to AdMob or the done view.
     * Dismissal leads to the done view.
     */
    public void loadFbFullAd() {
        fbFullAd = new InterstitialAd(getApplication(), getString(R.string.fb_full_ads));
        fbFullAd.loadAd();
        fbFullAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.i(logTag, "LoadFbFull onAdLoaded");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                showDoneView();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Log.i(logTag, "LoadFbFull onError");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }
        });
    }

    /**
     * Sets up the scanning animations, collects the views, and starts the cleanup task last, once
     * every view it updates has been assigned.
     */
    public void initViews() {
        backButtonLayout = (FrameLayout) findViewById(R.id.btn_back);
        backButtonLayout.setOnClickListener(backClickListener);
        waveView = findViewById(R.id.wave_fast_charging);
        fanImage = (ImageView) findViewById(R.id.img_fast_charging_fan);
        fanImage.setColorFilter(getResources().getColor(R.color.color_cyan_fan));
        // The wave's radius is half of wave_cool_down_width in pixels.
        waveDrawable = new WaveDrawable(getResources().getColor(R.color.color_cyan_wave),
                getResources().getDimensionPixelSize(R.dimen.wave_cool_down_width) / 2, 0.4f);
        waveView.setBackgroundDrawable(waveDrawable);
        waveDrawable.setAnimationTime(1500);
        waveDrawable.setSingleWave(false);
        waveDrawable.setWaveInterpolator(new LinearInterpolator());
        waveDrawable.startAnimation();

        Animation rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_gear);
        fanImage.startAnimation(rotateAnim);

        doneTickImage = (ImageView) findViewById(R.id.img_done_tick);

        boostContainers[0] = (FrameLayout) findViewById(R.id.boost_container_1);
        boostContainers[1] = (FrameLayout) findViewById(R.id.boost_container_2);
        boostContainers[2] = (FrameLayout) findViewById(R.id.boost_container_3);
        boostContainers[3] = (FrameLayout) findViewById(R.id.boost_container_4);

        contentInfoText = (TextView) findViewById(R.id.tv_fast_charging_content_info);
        titleText = (TextView) findViewById(R.id.tv_fast_charging);
        scanningView = (FrameLayout) findViewById(R.id.view_fast_charging);
        doneView = (LinearLayout) findViewById(R.id.view_done);
        // The done view stays hidden until showDoneView runs after the ad or timer path.
        scanningView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);

        clearMemoryTask = new CleanupTask();
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        clearMemoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On Lollipop and later the window colours the status and navigation bars directly. Before
     * that, a placeholder view is tinted black, which tintStatusBar applies only on KitKat.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_app_bg));
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            tintStatusBar(statusBar, Color.BLACK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }

        ImageView backIcon = (ImageView) findViewById(R.id.img_btn_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_white));
    }

    public void setupTextStyle() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        fontProvider.applyCondensedRegular(titleText);
        fontProvider.applyCondensedRegular(contentInfoText);
        TextView headerTitle = (TextView) findViewById(R.id.title_name);
        fontProvider.applyCondensedBold(headerTitle);

        TextView doneTitle = (TextView) findViewById(R.id.tv_fast_charging_done_info);
        fontProvider.applyRegular(doneTitle);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the cleanup task is running
        if (optimizing) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if the platform
     * does not define it.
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
     * Runs from onPostExecute. The fan, title and info text fade out; on the animation's end the
     * tick scales up, the title changes to the done string and fades in, and fadeOutTimer starts.
     */
    public void showDoneState() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fanImage.startAnimation(fadeOut);
        titleText.startAnimation(fadeOut);
        // INVISIBLE rather than GONE keeps the text's layout space while the rest of the scanning
        // view animates.
        contentInfoText.setVisibility(View.INVISIBLE);
        contentInfoText.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fanImage.setVisibility(View.GONE);
                doneTickImage.setVisibility(View.VISIBLE);
                doneTickImage.setColorFilter(getResources().getColor(R.color.color_cyan_1));
                Animation scaleUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                doneTickImage.startAnimation(scaleUp);
                titleText.setText(getString(R.string.sm_done));
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                titleText.startAnimation(fadeIn);
                // This timer starts the last stage: fading out the scanning view and choosing
                // between an interstitial and the done view.
                fadeOutTimer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reached from three places: the fade-out timer when no ad is shown, the AdMob onAdClosed, and
     * the Facebook onInterstitialDismissed.
     */
    public void showDoneView() {
        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(slideIn);
    }


    /**
     * One-shot 500 ms delay; the 50 ms ticks do nothing.
     */
    private final CountDownTimer fadeOutTimer = new CountDownTimer(500, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The view is set GONE before the fade-out starts, and the ad decision waits for that
            // animation to end.
            scanningView.setVisibility(View.GONE);
            final Animation out_alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            scanningView.startAnimation(out_alpha);
            out_alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Tries an ad only when at least one interstitial was created and the user is
                    // still eligible. Facebook is shown first if loaded, otherwise AdMob if
                    // loaded, otherwise the done view. Example: Facebook errored, so isAdLoaded is
                    // false, and AdMob loaded; AdMob is shown and its onAdClosed later calls
                    // showDoneView.
                    if ((amFullAd != null || fbFullAd != null) && PurchaseManager.shouldShowInApp(getApplicationContext())){
                        if (fbFullAd != null && fbFullAd.isAdLoaded()) {
                            fbFullAd.show();
                        } else if (amFullAd != null && amFullAd.isLoaded()) {
                            amFullAd.show();
                        } else {
                            showDoneView();
                        }
                    } else {
                        showDoneView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    /**
     * Progress values are Drawables (app icons). packageLabel is written on the worker thread by
     * setLabel and read on the main thread in onProgressUpdate.
     */
    public class CleanupTask extends AsyncTask<Void, Drawable, Void> {

        String packageLabel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the back key until onPostExecute clears the flag.
            optimizing = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Above API 25 the task walks every installed package and targets each one that is
                // not a system app.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<PackageInfo> appList = getPackageManager().getInstalledPackages(0);

                    for (int i = 0; i < appList.size(); i++) {
                        PackageInfo px = appList.get(i);
                        // A clear FLAG_SYSTEM bit means a user-installed app.
                        if ((px.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            mgr.killBackgroundProcesses(px.packageName);
                            // Each app sends two updates: one carrying the icon, then an empty one
                            // after the label is stored, which refreshes the text.
                            publishIcon(AppUtils.getApplicationIcon(px.packageName, getApplicationContext()));
                            setLabel(AppUtils.getApplicationLabel(px.packageName, getApplicationContext()));
                            publishProgress();
                            try {
                                // The pause paces the UI; for example, 40 user apps take about 4
                                // s, plus the final 1.5 s.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Hashtable<String, List<RunningServiceInfo>> serviceMap = new Hashtable<>();
                    ActivityManager mgrService = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<RunningServiceInfo> serviceInfos = mgrService.getRunningServices(Integer.MAX_VALUE);
                    for (RunningServiceInfo info: serviceInfos) {
                        String pkgName = info.service.getPackageName();
                        List<RunningServiceInfo> listServiceInfo;
                        if (serviceMap.get(pkgName) == null) {
                            listServiceInfo = new ArrayList<>();
                            listServiceInfo.add(info);
                            serviceMap.put(pkgName, listServiceInfo);
                        } else {
                            listServiceInfo = serviceMap.get(pkgName);
                            listServiceInfo.add(info);
                        }
                    }
                    Set<String> keySet = serviceMap.keySet();
                    for (String key : keySet) {
                        List<RunningServiceInfo> listAppRunning = serviceMap.get(key);
                        // The part of the first service's process name before ":" is used as the
                        // package name. Any name containing this app's own package name is
                        // skipped.
                        if (!listAppRunning.get(0).process.split(":")[0].contains(ActivityBatteryOptimize.this.getPackageName())) {
                            mgrService.killBackgroundProcesses(listAppRunning.get(0).process.split(":")[0]);
                            publishIcon(AppUtils.getApplicationIcon(listAppRunning.get(0).process.split(":")[0], getApplicationContext()));
                            setLabel(AppUtils.getApplicationLabel(listAppRunning.get(0).process.split(":")[0], getApplicationContext()));
                            publishProgress();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Empties the map once every package has been handled.
                    serviceMap.clear();
                } else {
                    // On API 21 and below the task uses running app processes, each named by its
                    // process name.
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                    for (RunningAppProcessInfo info : processes) {
                        // Skips every process whose name contains this app's package name.
                        if (!info.processName.contains(ActivityBatteryOptimize.this.getPackageName())) {
                            activityManager.killBackgroundProcesses(info.processName);
                            publishIcon(AppUtils.getApplicationIcon(info.processName, getApplicationContext()));
                            setLabel(AppUtils.getApplicationLabel(info.processName, getApplicationContext()));
                            publishProgress();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The final label is the optimize string followed by " CPU, GPU, RAM". It is shown
                // for 1.5 s before onPostExecute.
                setLabel(getText(R.string.sm_btn_optimize) + " CPU, GPU, RAM");
                publishProgress();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Sends one icon to onProgressUpdate. A null icon still triggers an update, which
         * refreshes the text but adds no icon.
         */
        public void publishIcon(Drawable icon) {
            publishProgress(icon);
        }

        /**
         * Only stores the label; it appears on the next progress update.
         */
        public void setLabel(String label) {
            packageLabel = label;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Re-enables the back key before the done animation starts.
            optimizing = false;
            showDoneState();
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            // Updates from the empty publishProgress() carry no values and only refresh the text.
            if (values != null && values.length > 0) {
                addBoostIcon(values[0]);
            }
            if (contentInfoText != null && packageLabel != null) {
                // Shows the scanning string, a space, and the most recently stored label.
                contentInfoText.setText(getText(R.string.du_scanning) + " " + packageLabel);
            }
        }
    }
}
