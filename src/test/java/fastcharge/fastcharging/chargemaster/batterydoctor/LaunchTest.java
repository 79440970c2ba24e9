/*
 * Launches the app through AppStart with an unplugged battery at 75% and checks where it ends: the
 * splash hidden, the battery percent shown, the static mainVisible flag set and MyAppService
 * started.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fastcharge.fastcharging.chargemaster.batterydoctor.service.MyAppService;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherPlaysSplashReachesMainScreenAndStartsService() {
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(75, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));

        assertEquals(View.GONE, main.findViewById(R.id.view_splash).getVisibility());
        assertTrue(main.findViewById(R.id.tv_battery_percent).isShown());
        assertTrue(ActivityChargeMaster.mainVisible);
        // The service start is read from the application's queue of started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyAppService.class.getName(), started.getComponent().getClassName());
    }
}
