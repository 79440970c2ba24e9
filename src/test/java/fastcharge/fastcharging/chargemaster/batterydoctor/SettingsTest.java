/*
 * Drives the settings screens reached from the main screen and checks that each control writes
 * ChargeMasterDatabase and that the screens show what is stored. Navigation goes through open,
 * which clicks a view, checks which screen was requested and builds that screen from the same
 * intent. The screens are then checked again after pause and resume. open, tap and text are
 * package-visible and are reused by PolicyViewTest.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * ROWS, SWITCHES, LABELS and KEYS are parallel arrays: index i names one fast-charge option's
     * row, switch, On/Off label and stored key, so they must stay aligned.
     */
    private static final int[] ROWS = {R.id.btn_setting_fast_charge_wifi, R.id.btn_setting_fast_charge_auto_brightness,
            R.id.btn_setting_fast_charge_bluetooth, R.id.btn_setting_fast_charge_sync};
    private static final int[] SWITCHES = {R.id.sw_setting_fast_charge_wifi, R.id.sw_setting_fast_charge_auto_brightness,
            R.id.sw_setting_fast_charge_bluetooth, R.id.sw_setting_fast_charge_sync};
    private static final int[] LABELS = {R.id.tv_setting_fast_charge_wifi_status, R.id.tv_setting_fast_charge_auto_brightness_status,
            R.id.tv_setting_fast_charge_bluetooth_status, R.id.tv_setting_fast_charge_sync_status};
    private static final String[] KEYS = {"KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", "KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS",
            "KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", "KEY_FAST_CHARGE_SETTING_ENABLE_SYNC"};

    /**
     * Captured when the test instance is built, before any test changes the language.
     */
    private final Locale startLocale = Locale.getDefault();
    private ActivityChargeMaster main;
    private ChargeMasterDatabase db;

    @Before
    public void openMainScreen() {
        main = AppStart.launchMain(AppStart.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        db = new ChargeMasterDatabase(main);
    }

    /**
     * Restoring the default locale keeps a language chosen in one test from carrying into later
     * ones.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void rowsAndSwitchesStoreFastChargeOptionsAndTempRowSwitchesMainScreenUnit() {
        ActivityController<ActivitySetting> settings = open(main, R.id.card_app_setting, ActivitySetting.class);
        // Tapping a row flips the stored value from whatever it was, and tapping the switch flips
        // it back, so the loop ends with every option as it started.
        for (int i = 0; i < ROWS.length; i++) {
            boolean before = db.getBooleanValue(KEYS[i]);
            tap(settings.get(), ROWS[i]);
            assertOption(settings.get(), i, !before);
            tap(settings.get(), SWITCHES[i]);
            assertOption(settings.get(), i, before);
        }
        // Starting from Celsius, one tap on the temperature row stores false under
        // KEY_TEMP_UNIT_C.
        tap(settings.get(), R.id.btn_card_temp_unit);
        assertEquals("°F", text(settings.get(), R.id.tv_setting_temp_unit_value));
        assertFalse(db.getBooleanValue("KEY_TEMP_UNIT_C"));

        // The result intent carries RESULT_MODE 11. The main screen shows Fahrenheit only after it
        // is resumed; 86.9 is 30.5 × 1.8 + 32.
        tap(settings.get(), R.id.btn_back);
        assertTrue(settings.get().isFinishing());
        assertEquals(11, shadowOf(settings.get()).getResultIntent().getIntExtra("RESULT_MODE", 0));
        resume(main);
        assertEquals("°F", text(main, R.id.tv_battery_temp_unit));
        assertEquals("86.9", text(main, R.id.tv_battery_temp_value));
    }

    @Test
    public void reminderRateFeedbackAndResumeShowStoredValues() {
        ActivityController<ActivitySetting> controller = open(main, R.id.card_app_setting, ActivitySetting.class);
        ActivitySetting settings = controller.get();
        CompoundButton reminder = settings.findViewById(R.id.sw_setting_battery_full_alert);
        // One tap turns the reminder off, so it starts on. Checking the switch directly also
        // writes the database, so the switch stores its own changes.
        tap(settings, R.id.btn_setting_battery_full_alert);
        assertFalse(reminder.isChecked());
        assertFalse(db.getBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER"));
        reminder.setChecked(true);
        assertTrue(db.getBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER"));

        // Rate opens a view intent for the store page built from the package name; feedback opens
        // a send intent with a mailto address.
        tap(settings, R.id.btn_card_rate_app);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(), rate.getDataString());
        tap(settings, R.id.btn_card_feed_back);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Every option and the unit are changed in the database without the screen knowing, so
        // pause and resume must reload all of them.
        for (String key : KEYS) {
            db.setBooleanValue(key, !db.getBooleanValue(key));
        }
        db.setBooleanValue("KEY_TEMP_UNIT_C", false);
        controller.pause().resume();
        for (int i = 0; i < KEYS.length; i++) {
            assertOption(settings, i, db.getBooleanValue(KEYS[i]));
        }
        assertEquals("°F", text(settings, R.id.tv_setting_temp_unit_value));
    }

    @Test
    public void choosingLanguageStoresItAndTranslatesSettingsAndMainScreen() {
        ActivityController<ActivitySetting> settings = open(main, R.id.card_app_setting, ActivitySetting.class);
        ActivitySettingLanguage language = open(settings.get(), R.id.btn_card_language_setting, ActivitySettingLanguage.class).get();
        // Choosing German stores its code, moves the check mark off the default row and retitles
        // this screen at once.
        tap(language, R.id.btn_de);
        assertEquals("de", db.getStringValue("KEY_LANGUAGE_LOCATION"));
        assertEquals(View.VISIBLE, language.findViewById(R.id.img_de).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.img_default).getVisibility());
        assertEquals("Sprache", text(language, R.id.tv_title));

        tap(language, R.id.btn_back);
        assertTrue(language.isFinishing());
        // The settings and main screens show the new language only after they are resumed.
        settings.pause().resume();
        assertEquals("Deutsch", text(settings.get(), R.id.tv_setting_language_location));
        assertEquals("Einstellungen", text(settings.get(), R.id.title_name));
        resume(main);
        assertEquals("Temperatur", text(main, R.id.tv_battery_temp));
    }

    @Test
    public void everyLanguageRowMarksItselfAndSettingsShowsItsName() {
        // Each row holds the button id, the check-mark image id, the stored value and the name
        // settings shows. Regional choices store language and region separated by a space; the
        // default row stores "n/a" but is shown as English.
        Object[][] rows = {
                {R.id.btn_vi, R.id.img_vi, "vi", "Tiếng Việt"}, {R.id.btn_ja, R.id.img_ja, "ja", "日本語"},
                {R.id.btn_zh_cn, R.id.img_zh_cn, "zh CN", "简体中文"}, {R.id.btn_zh_tw, R.id.img_zh_tw, "zh TW", "繁體中文"},
                {R.id.btn_fr, R.id.img_fr, "fr", "Français"}, {R.id.btn_ru, R.id.img_ru, "ru", "Русский"},
                {R.id.btn_es, R.id.img_es, "es", "Español"}, {R.id.btn_es_us, R.id.img_es_us, "es US", "Español (Estados Unidos)"},
                {R.id.btn_hi, R.id.img_hi, "hi", "हिन्दी"}, {R.id.btn_pt, R.id.img_pt, "pt", "Português"},
                {R.id.btn_in, R.id.img_in, "in", "Bahasa Indonesia"}, {R.id.btn_th, R.id.img_th, "th", "ไทย"},
                {R.id.btn_ko, R.id.img_ko, "ko", "한국어"}, {R.id.btn_tr, R.id.img_tr, "tr", "Türkçe"},
                {R.id.btn_ar, R.id.img_ar, "ar", "العربية"}, {R.id.btn_it, R.id.img_it, "it", "Italiano"},
                {R.id.btn_en, R.id.img_en, "en", "English"}, {R.id.btn_default, R.id.img_default, "n/a", "English"}};
        ActivityController<ActivitySetting> settings = open(main, R.id.card_app_setting, ActivitySetting.class);
        ActivitySettingLanguage language = open(settings.get(), R.id.btn_card_language_setting, ActivitySettingLanguage.class).get();
        for (Object[] row : rows) {
            tap(language, (int) row[0]);
            assertEquals(row[2], db.getStringValue("KEY_LANGUAGE_LOCATION"));
            // The stored value is the failure message, so it names the row that failed.
            assertEquals((String) row[2], View.VISIBLE, language.findViewById((int) row[1]).getVisibility());
            settings.pause().resume();
            assertEquals(row[3], text(settings.get(), R.id.tv_setting_language_location));
        }
    }

    /**
     * Requires that the next started activity is the given screen, then builds it from that same
     * intent. setup() takes it through create, start and resume, and the returned controller lets
     * callers pause and resume it later.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
        tap(from, viewId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Clicks the view, then calls AppStart.idle(1000) before callers assert.
     */
    static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        AppStart.idle(1000);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Pauses and resumes an activity that is already built, which makes it show the current stored
     * values, then calls AppStart.idle(2000).
     */
    private static void resume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AppStart.idle(2000);
    }

    /**
     * The stored value, the switch and the On/Off label of option i must all match on; the key is
     * the failure message.
     */
    private void assertOption(ActivitySetting settings, int i, boolean on) {
        assertEquals(KEYS[i], on, db.getBooleanValue(KEYS[i]));
        assertEquals(KEYS[i], on, ((CompoundButton) settings.findViewById(SWITCHES[i])).isChecked());
        assertEquals(KEYS[i], on ? "On" : "Off", text(settings, LABELS[i]));
    }
}
