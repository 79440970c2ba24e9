/*
 * Shows stored charge-history statistics: the counts of healthy, normal and over charges as a
 * donut pie chart, plus text fields for the last charge's mode, quantity and durations. onCreate
 * inflates the layout, may start native ad loading, binds the views and the database, styles the
 * fonts and system bars, and configures the chart. onResume then reads the stored values into the
 * three count fields and redraws the chart, so the figures refresh every time the screen comes
 * back to the foreground. Tapping a slice shows that category's percentage in the center text with
 * a color marker, and clearing the selection restores the total.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.AdsManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.PurchaseManager;
import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;

import java.util.ArrayList;

public class ActivityChargeHistory extends AppCompatActivity implements OnChartValueSelectedListener {

    private String tag = "ActivityChargeHistory";
    private PieChart chart;
    /**
     * Filled only by loadChargeStats from stored long values cast to int, then read by updateChart
     * and both selection callbacks; all three stay 0 until the first onResume.
     */
    private int healthyCount = 0, normalCount = 0, overCount = 0;
    private RelativeLayout adCardLayout;
    AdsManager adLoader;
    private NativeAdLayout fbAdContainer;
    private FrameLayout amAdContainer;
    private com.rey.material.widget.RelativeLayout backButton;
    private TextView chartCountText, healthyValue, normalValue, overValue, chargingMode, quantity,
            fullChargeTime, overchargeTime, totalDuration;
    private ImageView colorIcon;
    private ChargeMasterDatabase chargeStore;

    /**
     * Reacts only to the btn_back id and ignores any other view that shares this listener.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs only when PurchaseManager.shouldShowInApp is true, otherwise the ad fields stay null.
     * It looks up its own containers, so it does not depend on initViews. A load exception is
     * logged and swallowed, so onCreate goes on to set up the rest of the screen.
     */
    private void loadAds() {
        if (PurchaseManager.shouldShowInApp(getApplicationContext())) {
            fbAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_fb_container);
            amAdContainer = (FrameLayout) findViewById(R.id.native_ad_am_container);
            adCardLayout = (RelativeLayout) findViewById(R.id.card_view_ads);
            adLoader = new AdsManager(getApplicationContext(), tag);
            adLoader.setViews(amAdContainer, fbAdContainer, adCardLayout);
            adLoader.setStringIds(R.string.am_native_ads, R.string.fb_native_ads);
            try {
                adLoader.load();
            } catch (Exception e) {
                Log.i("dev.log", "Exception = " + e.getMessage());
            }
        }
    }


    /**
     * The total goes in the center text, and each category becomes one slice. Normal and over are
     * percentages of the total, and healthy is the remainder of their truncated parts, so the
     * three add to 100 before clamping. For counts 7, 2 and 1 the sum is 10, giving normal 20 and
     * over 10, so healthy is 70.
     */
    private void updateChart() {
        int items_sum_count = healthyCount + normalCount + overCount;
        chartCountText.setText((healthyCount + normalCount + overCount) + "");
        float normal_per = normalCount * 100f / items_sum_count;
        float over_per = overCount * 100f / items_sum_count;
        // With a total of 0 both divisions give NaN, which casts to 0, so healthy becomes 100 and
        // the other two are clamped to 2.
        float healthy_per = 100 - (int) over_per - (int) normal_per;
        // Each slice gets at least 2, so an empty category still draws a thin sliver. For counts
        // 10, 0 and 0 the entries become 2, 100 and 2, and the slices are sized relative to their
        // sum of 104.
        if ((int) healthy_per < 2) {
            healthy_per = 2;
        }
        if ((int) normal_per < 2) {
            normal_per = 2;
        }
        if ((int) over_per < 2) {
            over_per = 2;
        }
        // The x values 0, 1 and 2 tag the normal, healthy and over entries. onValueSelected
        // switches on them, and their insertion order must match the color order below.
        ArrayList<PieEntry> yValues = new ArrayList<>();
        PieEntry normalYEntry = new PieEntry(((int) normal_per));
        normalYEntry.setX(0);
        PieEntry healthyYEntry = new PieEntry(((int) healthy_per));
        healthyYEntry.setX(1);
        PieEntry overYEntry = new PieEntry(((int) over_per));
        overYEntry.setX(2);
        yValues.add(normalYEntry);
        yValues.add(healthyYEntry);
        yValues.add(overYEntry);
        // The label is empty because configureChart disables the legend.
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.color_battery_charge_normal));
        colors.add(getResources().getColor(R.color.color_battery_charge_healthy));
        colors.add(getResources().getColor(R.color.color_battery_charge_over));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        chart.setData(data);
        // Clears any slice selection left over from before the redraw.
        chart.highlightValues(null);
        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        chart.invalidate();
    }

    /**
     * Text fields are written only for nonzero counts, so a zero count leaves whatever text the
     * layout already holds. The string values are copied into their fields as returned.
     */
    private void loadChargeStats() {
        healthyCount = (int) chargeStore.getLongValue("KEY_STATUS_HEALTHY");
        normalCount = (int) chargeStore.getLongValue("KEY_STATUS_NORMAL");
        overCount = (int) chargeStore.getLongValue("KEY_STATUS_OVER");
        if (healthyCount != 0)
            healthyValue.setText(healthyCount + "");
        if (normalCount != 0)
            normalValue.setText(normalCount + "");
        if (overCount != 0)
            overValue.setText(overCount + "");
        chargingMode.setText(chargeStore.getStringValue("KEY_LAST_CHARGING_MODE"));
        quantity.setText(chargeStore.getStringValue("KEY_QUANTITY"));
        fullChargeTime.setText(chargeStore.getStringValue("KEY_DURATION_FULL_CHARGE"));
        overchargeTime.setText(chargeStore.getStringValue("KEY_TIME_OVERCHARGED"));
        totalDuration.setText(chargeStore.getStringValue("KEY_DURATION"));
    }

    /**
     * From KitKat on, makes the status bar translucent, then sizes the given placeholder view to
     * the status bar height and fills it with the color. Below KitKat it does nothing. It is
     * called only from the pre-Lollipop branch of applyWindowColors.
     */
    public void applyStatusBarView(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //status bar height
            int statusBarHeight = getStatusBarHeight();
            view.getLayoutParams().height = statusBarHeight;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Must run before applyTextStyles, configureChart and onResume, which all use the fields
     * assigned here, including chargeStore.
     */
    public void initViews() {
        chart = (PieChart) findViewById(R.id.chart_battery_charge_count);
        chartCountText = (TextView) findViewById(R.id.tv_chart_battery_charge_count);
        colorIcon = (ImageView) findViewById(R.id.img_chart_item_color);
        backButton = (com.rey.material.widget.RelativeLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(backClickListener);
        healthyValue = (TextView) findViewById(R.id.value_info_healthy);
        normalValue = (TextView) findViewById(R.id.value_info_normal);
        overValue = (TextView) findViewById(R.id.value_info_over);
        chargingMode = (TextView) findViewById(R.id.value_mode);
        quantity = (TextView) findViewById(R.id.value_quantity);
        fullChargeTime = (TextView) findViewById(R.id.value_full_charging_time);
        overchargeTime = (TextView) findViewById(R.id.value_overcharged_charging_time);
        totalDuration = (TextView) findViewById(R.id.value_total_charging_time);
        chargeStore = new ChargeMasterDatabase(getApplicationContext());
    }

    /**
     * Uses chartCountText from initViews and looks up the remaining labels by id on each call.
     */
    public void applyTextStyles() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        fontProvider.applyCondensedRegular(chartCountText);
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.title_monitor));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.last_charge));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_overcharged_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.value_overcharged_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_mode));
        fontProvider.applyRegular((TextView) findViewById(R.id.value_mode));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_total_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.value_total_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_quantity));
        fontProvider.applyRegular((TextView) findViewById(R.id.value_quantity));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_full_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.value_full_charging_time));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_info_healthy));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_info_full));
        fontProvider.applyRegular((TextView) findViewById(R.id.label_info_over));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.value_info_healthy));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.value_info_normal));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.value_info_over));
    }

    /**
     * On Lollipop and later the status and navigation bars are colored directly. Earlier versions
     * fall back to a black placeholder view behind the translucent status bar.
     */
    public void applyWindowColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_app_bg));
        } else {
            applyStatusBarView(findViewById(R.id.statusBarBackground), Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }
        ImageView backIcon = (ImageView) findViewById(R.id.ic_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the resource id is not
     * found.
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
     * Entry labels, slice values and center text are all turned off, so the separate center
     * TextView is the chart's only readout. Tap highlighting reports to this activity's listener
     * methods. The legend is positioned but then disabled, so those placement settings do not
     * show.
     */
    public void configureChart() {
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(getResources().getColor(R.color.color_app_bg));
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(80);
        chart.setHoleRadius(60f);
        chart.setTransparentCircleRadius(65f);
        chart.setDrawCenterText(false);
        chart.setDrawEntryLabels(false);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setOnChartValueSelectedListener(this);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);
    }

    /**
     * Lets the superclass handle the back press first, then applies the slide-out and fade
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Ads load first, then views are bound, then styling and chart setup use those views. The data
     * is loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_history);
        loadAds();
        initViews();
        applyTextStyles();
        applyWindowColors();
        configureChart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Restores the total count and hides the color marker that onValueSelected shows.
     */
    @Override
    public void onNothingSelected() {
        chartCountText.setText((healthyCount + normalCount + overCount) + "");
        colorIcon.setVisibility(View.GONE);
    }

    /**
     * Reloads stored stats and rebuilds the chart on every resume, so changes saved while the
     * screen was hidden appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadChargeStats();
        updateChart();
    }

    /**
     * Percentages are recomputed from the counts, not from the entry values, so the text shows the
     * unclamped figure. For counts 10, 0 and 0, tapping the normal sliver shows 0% although the
     * slice is drawn at 2. Healthy uses the same remainder formula as updateChart. An x outside 0
     * to 2 makes the marker visible but leaves the text unchanged.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        int items_sum_count = healthyCount + normalCount + overCount;
        float normal_per = normalCount * 100f / items_sum_count;
        float over_per = overCount * 100f / items_sum_count;
        colorIcon.setVisibility(View.VISIBLE);
        switch ((int) e.getX()) {
            case 0:
                chartCountText.setText((int) normal_per + "%");
                colorIcon.setImageResource(R.drawable.shape_status_normal);
                break;
            case 1:
                int healthy_per = 100 - (int) over_per - (int) normal_per;
                chartCountText.setText(healthy_per + "%");
                colorIcon.setImageResource(R.drawable.shape_status_healthy);
                break;
            case 2:
                chartCountText.setText((int) over_per + "%");
                colorIcon.setImageResource(R.drawable.shape_status_over);
                break;
        }
    }
}
