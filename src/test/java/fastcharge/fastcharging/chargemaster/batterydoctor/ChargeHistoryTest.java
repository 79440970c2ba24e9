/*
 * Exercises the charge-history screen and the end-of-session popup, both fed from values stored
 * through ChargeMasterDatabase. Tests seed per-status counts and last-session strings in the
 * database. They then open the history screen, either from the main screen's card or directly, and
 * read its text views and pie chart entries; taps are real touch events on a chart laid out at a
 * fixed size. The popup test drives a session with sticky battery broadcasts after starting
 * MyAppService by hand, backdating the stored start and full times between broadcasts so the shown
 * durations are known. setUp resets remote config and the store client so each test starts from
 * the same service state.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.service.MyAppService;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryTest {

    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

    private final Application app = RuntimeEnvironment.getApplication();
    private ChargeMasterDatabase db;

    @Before
    public void setUp() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.clearServerValues();
        com.android.vending.billing.StoreClient.resetForTest();
        db = new ChargeMasterDatabase(app);
    }

    @Test
    public void historyCardShowsChartCountsAndLastSessionAndSliceTapsShowPercent() {
        // Counts of 5, 3 and 2 give a total of 10 and shares of 50%, 30% and 20%.
        storeCounts(5, 3, 2);
        db.setStringValue("KEY_LAST_CHARGING_MODE", "USB");
        db.setStringValue("KEY_QUANTITY", "From 20% to 90%");
        db.setStringValue("KEY_DURATION_FULL_CHARGE", "1h 10m");
        db.setStringValue("KEY_TIME_OVERCHARGED", "0h 40m");
        db.setStringValue("KEY_DURATION", "1h 50m");
        // Launched from the main screen so that the card's click and the intent it starts are
        // covered as well.
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        main.findViewById(R.id.card_charge_history).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(ActivityChargeHistory.class, started).setup().get();

        // Until a slice is selected, the centre label shows the total count of sessions.
        assertEquals("10", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals("5", text(history, R.id.value_info_healthy));
        assertEquals("3", text(history, R.id.value_info_normal));
        assertEquals("2", text(history, R.id.value_info_over));
        assertEquals("USB", text(history, R.id.value_mode));
        assertEquals("From 20% to 90%", text(history, R.id.value_quantity));
        assertEquals("1h 10m", text(history, R.id.value_full_charging_time));
        assertEquals("0h 40m", text(history, R.id.value_overcharged_charging_time));
        assertEquals("1h 50m", text(history, R.id.value_total_charging_time));
        // Entries come out in the order normal, healthy, over (30, 50, 20), not in the order the
        // counts were stored.
        assertEquals(List.of(30f, 50f, 20f), slices(history));

        ImageView mark = history.findViewById(R.id.img_chart_item_color);
        // With those entries the ring runs normal from 0° to 108°, healthy to 288° and over to
        // 360°; 54°, 198° and 324° are the middles of the three slices.
        tapRing(history, 54);
        assertEquals("30%", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.shape_status_normal, shadowOf(mark.getDrawable()).getCreatedFromResId());
        tapRing(history, 198);
        assertEquals("50%", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals(R.drawable.shape_status_healthy, shadowOf(mark.getDrawable()).getCreatedFromResId());
        tapRing(history, 324);
        assertEquals("20%", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals(R.drawable.shape_status_over, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // The chart centre lies inside the hole (radius 60 of 100), so the tap selects nothing and
        // both the label and the colour mark reset.
        tap(history, 100, 100);
        assertEquals("10", text(history, R.id.tv_chart_battery_charge_count));
        assertEquals(View.GONE, mark.getVisibility());

        history.findViewById(R.id.btn_back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void endedSessionShowsLastChargePopupOnceWithOkClosingAndMoreOpeningHistory() {
        // Plugging in at launch makes the main screen start the service; that intent is used to
        // build the service here, because Robolectric does not run started services on its own.
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(64, AC, CHARGING));
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MyAppService.class, serviceIntent).create().startCommand(0, 1);
        AppStart.idle(100);
        // Backdates the stored start by 65 minutes after the charging broadcast has been handled;
        // the popup's total of 1h 5m comes from this value.
        db.setLongValue("KEY_TIME_START", minutesAgo(65));
        battery(AppStart.battery(100, AC, BatteryManager.BATTERY_STATUS_FULL));
        // Set after the full broadcast: 45 minutes since full gives the overcharged time, and 65 −
        // 45 = 20 minutes gives the full-charging time.
        db.setLongValue("KEY_TIME_REALLY_FULL", minutesAgo(45));
        // Unplugging ends the session and shows the popup with the session's values.
        battery(AppStart.battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("AC", text(popup, R.id.value_mode));
        assertEquals("From 64% to 100%", text(popup, R.id.value_quantity));
        assertEquals("0h 20m", text(popup, R.id.value_full_charging_time));
        assertEquals("0h 45m", text(popup, R.id.value_overcharged_charging_time));
        assertEquals("1h 5m", text(popup, R.id.value_total_charging_time));
        // A further discharging broadcast must not show a second popup for the same session.
        battery(AppStart.battery(99, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());

        // A new session from 50% to 70% brings a fresh popup, so the once-only rule applies per
        // session.
        battery(AppStart.battery(50, AC, CHARGING));
        battery(AppStart.battery(70, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("From 50% to 70%", text(second, R.id.value_quantity));
        // Empties the started-activity queue so that the next one read is the one started by the
        // More button.
        shadowOf(app).clearNextStartedActivities();
        second.findViewById(R.id.btn_more).performClick();
        assertFalse(second.isShowing());
        assertEquals(ActivityChargeHistory.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slicesAreWholePercentsWithHealthyTheRemainderAndAtLeastTwo() {
        // One of each gives 33% for normal and for over; healthy takes the remainder, 100 − 33 −
        // 33 = 34.
        storeCounts(1, 1, 1);
        Activity even = Robolectric.buildActivity(ActivityChargeHistory.class).setup().get();
        assertEquals(List.of(33f, 34f, 33f), slices(even));
        // The healthy slice spans about 118.8° to 241.2°, so 180° falls inside it.
        tapRing(even, 180);
        assertEquals("34%", text(even, R.id.tv_chart_battery_charge_count));

        storeCounts(3, 1, 0);
        Activity noOver = Robolectric.buildActivity(ActivityChargeHistory.class).setup().get();
        // With no over count, normal is 1/4 = 25% and healthy is 100 − 25 = 75%, yet the over
        // slice still shows 2, so the entries add up to 102.
        assertEquals(List.of(25f, 75f, 2f), slices(noOver));
    }

    private void storeCounts(long healthy, long normal, long over) {
        db.setLongValue("KEY_STATUS_HEALTHY", healthy);
        db.setLongValue("KEY_STATUS_NORMAL", normal);
        db.setLongValue("KEY_STATUS_OVER", over);
    }

    /**
     * Sticky, so receivers registered later still get the latest state; idling lets queued
     * receivers and posted work run.
     */
    private void battery(Intent battery) {
        app.sendStickyBroadcast(battery);
        AppStart.idle(100);
    }

    private static long minutesAgo(long minutes) {
        return System.currentTimeMillis() - minutes * 60_000;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the Y values of the chart's single data set, in entry order.
     */
    private static List<Float> slices(Activity history) {
        List<Float> values = new ArrayList<>();
        for (PieEntry entry : ((PieChart) history.findViewById(R.id.chart_battery_charge_count)).getData().getDataSet().getEntries()) {
            values.add(entry.getY());
        }
        return values;
    }

    /** Taps the ring of a 200 x 200 chart (hole radius 60) at the given angle, clockwise from 3 o'clock. */
    private static void tapRing(Activity history, double degrees) {
        // Radius 80 lies midway between the hole edge at 60 and the outer edge at 100, around the
        // centre (100, 100); screen y grows downward, so angles grow clockwise.
        double radians = Math.toRadians(degrees);
        tap(history, (float) (100 + 80 * Math.cos(radians)), (float) (100 + 80 * Math.sin(radians)));
    }

    /**
     * The chart is laid out at 200 × 200 before every tap so coordinates map to known slice
     * positions; a down and an up at the same point and time count as a tap.
     */
    private static void tap(Activity history, float x, float y) {
        View chart = history.findViewById(R.id.chart_battery_charge_count);
        chart.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
