/*
 * Covers main-screen actions that leave the screen or show dialogs: cards that start other
 * screens, the share intent, the rate-or-exit dialog on back, the remove-ads purchase, and the
 * update and uninstall dialogs driven by remote-config values. Remote config and the store client
 * are reset before each test. serverUpdate then writes force_update_ values, which the main screen
 * reads at launch and again on resume; resume() triggers that by pausing and resuming through
 * instrumentation. Dialogs are read as ShadowDialog's latest dialog, and started activities from
 * the main activity's shadow.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.StoreClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.monetization.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Prefix of the store page expected in view and share intents; a package name is appended to
     * it.
     */
    private final String storePage = "https://play.google.com/store/apps/details?id=";

    @Before
    public void resetServices() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.clearServerValues();
        StoreClient.resetForTest();
    }

    /**
     * Unplugged at 60%, so no charging state affects the screen.
     */
    private ActivityChargeMaster launch() {
        return AppStart.launchMain(AppStart.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private static void click(View view) {
        view.performClick();
        AppStart.idle(100);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Pausing before resuming gives a full resume, which is where the tests expect update and
     * purchase state to be checked again.
     */
    private static void resume(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppStart.idle(100);
    }

    /**
     * Writes each pair under "force_update_" plus its key, with required always true. Content and
     * app_need_remove take several values separated by "@", and the string "null" for banner or
     * remove means none, as the tests below show.
     */
    private static void serverUpdate(String version, String pkg, String content, String banner, String remove, boolean force) {
        String[][] values = {{"required", "true"}, {"current_version", version}, {"store_url", pkg},
                {"content", content}, {"image_banner_uri", banner}, {"app_need_remove", remove},
                {"force", String.valueOf(force)}};
        for (String[] value : values) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.setServerValue("force_update_" + value[0], value[1]);
        }
    }

    /**
     * Only the package name is set, which is enough for the update checks to treat the package as
     * installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reads the flag that the rate button sets; it also decides which back behaviour applies.
     */
    private boolean rated() {
        return new ChargeMasterDatabase(app).getBooleanValue("KEY_SHOW_RATE_DIALOG");
    }

    @Test
    public void cardsOpenHistorySettingsPrivacyAndShareTheStoreLink() {
        ActivityChargeMaster main = launch();
        int[] cards = {R.id.card_charge_history, R.id.card_app_setting, R.id.card_privacy_policy};
        List<Class<? extends Activity>> screens = List.of(ActivityChargeHistory.class, ActivitySetting.class, ActivityPolicyView.class);
        // Each card must start its own screen, and that screen must set up without finishing
        // itself.
        for (int i = 0; i < cards.length; i++) {
            click(main.findViewById(cards[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens.get(i), started).setup().get().isFinishing());
        }

        // The share text must end with the store-page query for this app's package.
        click(main.findViewById(R.id.card_share_app));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void backWhileUnratedShowsRateDialogWhoseRateButtonRecordsAndOpensStorePage() {
        ActivityChargeMaster main = launch();
        // Without a stored rating, the first back press shows the exit dialog instead of
        // finishing.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_dialog_exit_title), text(dialog, R.id.title_dialog));
        assertFalse(main.isFinishing());

        // OK stores the rating, opens the store page and finishes the screen.
        click(dialog.findViewById(R.id.btn_ok));

        assertTrue(rated());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storePage + app.getPackageName(), store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogQuitFinishesWithoutRecordingRating() {
        ActivityChargeMaster main = launch();
        main.onBackPressed();

        // Quit finishes without storing a rating or starting anything.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit));

        assertTrue(main.isFinishing());
        assertFalse(rated());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onceRatedOrOfflineBackNeedsSecondPressWithinASecond() throws Exception {
        // With a rating stored, back needs a second press within one second.
        new ChargeMasterDatabase(app).setBooleanValue("KEY_SHOW_RATE_DIALOG", true);
        ActivityChargeMaster rated = launch();
        rated.onBackPressed();
        assertEquals(app.getString(R.string.pc_press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(rated.isFinishing());
        // Both the wall clock and the looper clock move past the one-second window, so the next
        // press counts as a first press again.
        Thread.sleep(1100);
        AppStart.idle(1100);
        rated.onBackPressed();
        assertFalse(rated.isFinishing());
        rated.onBackPressed();
        assertTrue(rated.isFinishing());

        // Unrated but with no active network, the rate dialog is skipped and the double-press rule
        // applies; no dialog is shown at all.
        new ChargeMasterDatabase(app).setBooleanValue("KEY_SHOW_RATE_DIALOG", false);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityChargeMaster offline = launch();
        offline.onBackPressed();
        assertFalse(offline.isFinishing());
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getProOkStartsPurchaseWhichStoreRefusesSoAdsAndButtonStay() {
        ActivityChargeMaster main = launch();
        assertNotNull(ActivityChargeMaster.adManager);
        List<String> outcomes = new ArrayList<>();
        // Swaps in a PurchaseManager whose listener records each outcome, so the store's reply can
        // be observed.
        ActivityChargeMaster.adManager = new PurchaseManager(main, new PurchaseManager.PurchaseListener() {
            @Override
            public void onSuccess() {
                outcomes.add("paid");
            }

            @Override
            public void onFailure() {
                outcomes.add("unpaid");
            }
        });

        click(main.findViewById(R.id.icon_get_pro));
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Quit closes the dialog without starting a purchase or calling the listener.
        click(cancelled.findViewById(R.id.btn_quit));
        assertFalse(cancelled.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(outcomes.isEmpty());
        assertFalse(StoreClient.isOwned(PurchaseManager.PRODUCT_REMOVE_ADS));

        click(main.findViewById(R.id.icon_get_pro));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_dialog_remove_ads_title), text(dialog, R.id.title_dialog));
        // OK starts the purchase; the reset store refuses it, so onFailure runs once and nothing
        // becomes owned.
        click(dialog.findViewById(R.id.btn_ok));

        assertFalse(dialog.isShowing());
        assertEquals(List.of("unpaid"), outcomes);
        // After resume the get-pro icon stays visible because the product is still not owned.
        resume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_get_pro).getVisibility());
    }

    @Test
    public void ownedRemoveAdsHidesGetProAndAdCardOnResume() {
        ActivityChargeMaster main = launch();
        // Made visible by hand so that hiding it on resume can be seen.
        main.findViewById(R.id.card_view_ads).setVisibility(View.VISIBLE);
        // Marked owned only after launch, so it is the resume that applies the change.
        StoreClient.setOwnedForTest(PurchaseManager.PRODUCT_REMOVE_ADS, true);

        resume(main);

        assertEquals(View.GONE, main.findViewById(R.id.icon_get_pro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.card_view_ads).getVisibility());
    }

    @Test
    public void unfilledAdsLeaveCardHiddenAndSplashGoesOnToMainScreen() {
        ActivityChargeMaster main = launch();

        assertEquals(View.GONE, main.findViewById(R.id.view_splash).getVisibility());
        assertTrue(ActivityChargeMaster.mainVisible);
        // The ad loader exists, but with no ad filled the card stays hidden.
        assertNotNull(main.nativeAdLoader);
        assertEquals(View.GONE, main.findViewById(R.id.card_view_ads).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_get_pro).getVisibility());
    }

    @Test
    public void optionalUpdateDialogShowsLinesAndLaterOnlyClosesIt() {
        // Content "a@b" splits into two lines; the third line and the banner image are hidden
        // because the banner is "null", and the update is not forced.
        serverUpdate("9.9", "com.example.next", "a@b", "null", "null", false);
        ActivityChargeMaster main = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("a", text(dialog, R.id.content_what_new_dialog_1));
        assertEquals("b", text(dialog, R.id.content_what_new_dialog_2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.content_what_new_dialog_2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.content_what_new_dialog_3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.content_what_new_img).getVisibility());

        // On an update that is not forced, Later only closes the dialog.
        click(dialog.findViewById(R.id.btn_late));

        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Resuming shows no new dialog; the latest one is still the first.
        resume(main);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void forcedUpdateShowsBannerOpensStoreForPackageAndLaterFinishes() {
        // A forced update with a real banner URL shows the image.
        serverUpdate("9.9", "com.example.next", "a", "https://example.com/banner.png", "null", true);
        ActivityChargeMaster main = launch();

        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, first.findViewById(R.id.content_what_new_img).getVisibility());
        // Update opens the store page for the package given in store_url, not for this app, and
        // leaves the screen open.
        click(first.findViewById(R.id.btn_update));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storePage + "com.example.next", store.getDataString());
        assertFalse(main.isFinishing());

        // With the update still forced, resuming shows a new dialog, and Later on it finishes the
        // screen.
        resume(main);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        click(again.findViewById(R.id.btn_late));
        assertTrue(main.isFinishing());
    }

    @Test
    public void noUpdateDialogForSameVersionNotRequiredOrForcedPackageAlreadyInstalled() throws Exception {
        // The installed version name in upper case still counts as the same version, so no dialog
        // shows.
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        serverUpdate(installed.toUpperCase(), "com.example.next", "a", "null", "null", false);
        ActivityChargeMaster main = launch();
        assertNull(ShadowDialog.getLatestDialog());

        serverUpdate("9.9", "com.example.next", "a", "null", "null", false);
        // Required set to false suppresses the dialog despite a newer version.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setServerValue("force_update_required", "false");
        resume(main);
        assertNull(ShadowDialog.getLatestDialog());

        // A forced update whose store_url package is already installed is skipped.
        serverUpdate("9.9", "com.example.next", "a", "null", "null", true);
        install("com.example.next");
        resume(main);
        assertNull(ShadowDialog.getLatestDialog());

        // Pointing store_url at a package that is not installed brings the dialog back.
        serverUpdate("9.9", "com.example.other", "a", "null", "null", true);
        resume(main);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installedOldPackageGetsUninstallDialogInsteadOfUpdate() {
        // Of the two "@"-separated packages only the older one is installed, so the uninstall
        // dialog names it instead of showing the update.
        serverUpdate("9.9", "com.example.next", "a", "null", "com.example.old@com.example.older", false);
        install("com.example.older");
        ActivityChargeMaster main = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.main_dialog_uninstall_title), text(dialog, R.id.title_dialog));
        // Uninstall starts ACTION_DELETE for that package and closes the dialog.
        click(dialog.findViewById(R.id.btn_uninstall));

        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.older", delete.getDataString());
        assertFalse(dialog.isShowing());
    }
}
