/*
 * Boots the real app in a Robolectric JVM and prints its screen as text. The order matters. The
 * sticky battery intent goes out before the activity is built, so any receiver for it registered
 * during setup gets it at once. The started service is read only after setup, since the activity
 * starts it then. The looper is idled last, so delayed splash posts run before the view tree is
 * walked.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fastcharge.fastcharging.chargemaster.batterydoctor.service.MyAppService;

/**
 * The app's start: Robolectric stands in for the device. It starts the manifest's MAIN/LAUNCHER
 * activity with a sticky battery broadcast made from -Dlevel, -Dplugged, -Dtemperature (tenths of
 * a degree), -Dvoltage (mV) and -Dstatus, builds the service that activity started, runs the main
 * looper through the splash and prints the main screen's visible texts. Run only by the README's
 * start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Integer.getInteger reads a system property and falls back to the default when the
        // property is missing or not a number. Without -Dlevel the level is 75, and the default
        // temperature of 305 is 30.5 degrees.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 75))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 305))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4100))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendStickyBroadcast(battery);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the window's views exist
        // before print walks them.
        Activity main = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        // This is null when the activity starts no service, and then the service step is skipped.
        if (started != null) {
            Robolectric.buildService(MyAppService.class, started).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        print(main.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent launch) {
        try {
            // A launcher class that cannot be loaded becomes an IllegalStateException, which fails
            // the run.
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Views without an id are skipped, because getResourceEntryName needs a real resource id.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
