/*
 * Opens the privacy-policy screen from the main screen's privacy card before each test and checks
 * its WebView. One test checks that the policy page is loaded, that the WebView is shown with the
 * no-connection text hidden, and that the back button finishes the screen. The other calls the
 * installed WebViewClient directly. A followed link is kept inside the WebView, and a load error
 * hides the WebView and shows the no-connection text instead.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyViewTest {

    private ActivityPolicyView policy;
    private WebView web;

    @Before
    public void openPolicyFromMainScreen() {
        ActivityChargeMaster main = AppStart.launchMain(AppStart.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        policy = SettingsTest.open(main, R.id.card_privacy_policy, ActivityPolicyView.class).get();
        web = policy.findViewById(R.id.policy_view);
    }

    @Test
    public void policyPageLoadsAndBackClosesScreen() {
        assertEquals("https://publisher.example/privacy-policy", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, policy.findViewById(R.id.tv_no_connection).getVisibility());

        SettingsTest.tap(policy, R.id.btn_back);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void linksStayInWebViewAndLoadErrorShowsNoConnection() {
        // Returning true tells the WebView that the app handles the link itself, and the next
        // assertion shows it does so by loading the link in the same WebView.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://publisher.example/terms"));
        assertEquals("https://publisher.example/terms", shadowOf(web).getLastLoadedUrl());

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://publisher.example/terms");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.tv_no_connection).getVisibility());
    }
}
