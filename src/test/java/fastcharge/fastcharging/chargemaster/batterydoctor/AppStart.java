/*
 * The tests use these helpers to reach the main screen the way AppLauncher does, but without
 * system properties. battery builds an intent with fixed temperature and voltage. launchMain sends
 * that intent as sticky, resets ActivityChargeMaster.mainVisible, launches the main activity and
 * idles the looper for six seconds so the splash finishes.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, for the tests. */
final class AppStart {

    private AppStart() {
    }

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** The main screen, launched from the manifest's launcher intent and run through its splash. */
    static ActivityChargeMaster launchMain(Intent battery) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery);
        // The flag is static, so resetting it keeps one test's value from leaking into the next
        // launch.
        ActivityChargeMaster.mainVisible = false;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityChargeMaster main = Robolectric.buildActivity(ActivityChargeMaster.class, launch).setup().get();
        idle(6000);
        return main;
    }

    static void idle(long millis) {
        // This runs every task posted to the main looper that falls due within this many
        // milliseconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
