/*
 * Settings screen for a charging app. It shows and saves toggles for Wi‑Fi, auto brightness,
 * Bluetooth, sync and a full-charge reminder, and it also offers temperature unit, language,
 * rating and feedback entries. onCreate inflates the layout, opens ChargeMasterDatabase, wires the
 * listeners, applies fonts and colours the system bars. onResume reloads every switch from the
 * database and re-applies the stored locale, so a choice made on the language screen takes effect
 * when this screen returns. Row clicks and direct switch taps write the same boolean keys, and row
 * clicks flip switches with setCheckedNoEvent so the switch listeners do not write a second time.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;

import java.util.Locale;

public class ActivitySetting extends AppCompatActivity {
    private String TAG = ActivitySetting.class.getSimpleName();

    private RelativeLayout wifiLayout;
    private RelativeLayout autoBrightnessLayout;
    private RelativeLayout bluetoothLayout;
    private RelativeLayout syncLayout;
    private RelativeLayout fullAlertLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout tempUnitLayout;
    private RelativeLayout rateAppLayout;
    private RelativeLayout feedBackLayout;

    private TextView wifiStatus;
    private TextView autoBrightnessStatus;
    private TextView syncStatus;
    private TextView bluetoothStatus;
    private TextView languageLocation;
    private TextView tempUnitValue;

    private SwitchButton wifiSwitch;
    private SwitchButton autoBrightnessSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton fullAlertSwitch;

    private FrameLayout backButton;

    /**
     * Created in onCreate before any listener or refresh can read it, and shared by every handler
     * in this class.
     */
    private ChargeMasterDatabase database;

    /**
     * On KitKat and later, makes the status bar translucent so content draws beneath it, then
     * sizes the given placeholder view to the status bar height and fills it with the colour. The
     * view then acts as the bar's background. On earlier versions it does nothing, and it is only
     * called from initWindowColors for pre-Lollipop devices.
     */
    public void setStatusBarView(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = getStatusBarHeight();
            // Mutates the view's existing LayoutParams in place; if getStatusBarHeight returned 0
            // the placeholder collapses to nothing.
            view.getLayoutParams().height = height;
            view.setBackgroundColor(color);
        }
    }

    /**
     * Resolves a stored locale string, makes it the process default and updates the base context's
     * resources. It then re-sets each label, because TextViews that already hold text keep the old
     * strings until they are set again. Called from applyStoredLanguage on every resume.
     */
    public void setLanguage(String languageToLoad) {

        String defaultLanguageToLoad = database.getStringValue("KEY_LANGUAGE_LOCATION_DEFAULT");

        // "n/a" means no explicit language was chosen, so the value stored under the
        // default-location key is used instead.
        if (languageToLoad.toLowerCase().equalsIgnoreCase("n/a")) {
            languageToLoad = defaultLanguageToLoad;
        }

        // Stored value is "language" or "language country", separated by a space
        String[] codeLanguage = languageToLoad.split(" ");
        Locale locale = null;

        // Example: "pt BR" splits into two parts and gives Locale("pt", "BR"), while "en" gives
        // one part and Locale("en"). Any third part is ignored.
        if (codeLanguage.length > 1) {
            locale = new Locale(codeLanguage[0], codeLanguage[1]);
        } else {
            locale = new Locale(codeLanguage[0]);
        }

        Locale.setDefault(locale);

        // A fresh Configuration carrying only the new locale, applied with the current display
        // metrics so screen density is kept.
        Configuration config = new Configuration();

        config.locale = locale;
        // From here on, every label is re-read from the updated resources. The language row shows
        // R.string.language_name, so it displays the name of the locale now in effect.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        ((TextView) findViewById(R.id.title_name)).setText(R.string.pc_menu_setting);
        ((TextView) findViewById(R.id.tv_setting_fast_charge)).setText(R.string.du_healthy_charging_tips_1);
        ((TextView) findViewById(R.id.tv_setting_fast_charge_wifi)).setText(R.string.du_wifi);
        ((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness)).setText(R.string.new_auto_brightness);
        ((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth)).setText(R.string.du_btn_bluetooth);
        ((TextView) findViewById(R.id.tv_setting_fast_charge_sync)).setText(R.string.bd_btn_auto_sync);
        ((TextView) findViewById(R.id.tv_setting_battery_full_alert)).setText(R.string.new_full_charge_reminder);
        ((TextView) findViewById(R.id.tv_setting_language)).setText(R.string.du_setting_language);
        ((TextView) findViewById(R.id.tv_setting_language_location)).setText(R.string.language_name);
        ((TextView) findViewById(R.id.tv_setting_temp_unit)).setText(R.string.pc_temp_unit);
        ((TextView) findViewById(R.id.tv_setting_rate_app)).setText(R.string.pc_grade_dialog_title);
        ((TextView) findViewById(R.id.tv_setting_rate_app_content)).setText(R.string.du_rate_content);
        ((TextView) findViewById(R.id.tv_setting_feed_back)).setText(R.string.du_feedback);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. All rows and
     * the back button share clickListener, and bindSwitchListeners then gives each switch its own
     * listener, so both the row and the switch itself can change a setting.
     */
    public void initViews() {

        backButton = (FrameLayout) findViewById(R.id.btn_back);
        wifiLayout = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_wifi);
        autoBrightnessLayout = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_auto_brightness);
        bluetoothLayout = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_bluetooth);
        syncLayout = (RelativeLayout) findViewById(R.id.btn_setting_fast_charge_sync);
        fullAlertLayout = (RelativeLayout) findViewById(R.id.btn_setting_battery_full_alert);
        languageLayout = (RelativeLayout) findViewById(R.id.btn_card_language_setting);
        tempUnitLayout = (RelativeLayout) findViewById(R.id.btn_card_temp_unit);
        rateAppLayout = (RelativeLayout) findViewById(R.id.btn_card_rate_app);
        feedBackLayout = (RelativeLayout) findViewById(R.id.btn_card_feed_back);
        wifiStatus = (TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status);
        autoBrightnessStatus = (TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status);
        bluetoothStatus = (TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status);
        syncStatus = (TextView) findViewById(R.id.tv_setting_fast_charge_sync_status);
        languageLocation = (TextView) findViewById(R.id.tv_setting_language_location);
        tempUnitValue = (TextView) findViewById(R.id.tv_setting_temp_unit_value);

        wifiSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_wifi);
        autoBrightnessSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_auto_brightness);
        bluetoothSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_bluetooth);
        syncSwitch = (SwitchButton) findViewById(R.id.sw_setting_fast_charge_sync);
        fullAlertSwitch = (SwitchButton) findViewById(R.id.sw_setting_battery_full_alert);

        backButton.setOnClickListener(clickListener);
        wifiLayout.setOnClickListener(clickListener);
        autoBrightnessLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        syncLayout.setOnClickListener(clickListener);
        fullAlertLayout.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);
        tempUnitLayout.setOnClickListener(clickListener);
        rateAppLayout.setOnClickListener(clickListener);
        feedBackLayout.setOnClickListener(clickListener);

        bindSwitchListeners();
    }

    /**
     * Dispatches by view id. For each toggle row, the new value is the negation of the switch's
     * current state. That value is stored first, the status text is chosen from the old state
     * (checked means it is now off), and only then is the switch flipped. Example: Wi‑Fi checked
     * true stores false, shows off, and unchecks the switch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_setting_fast_charge_wifi:
                    database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI",
                            !wifiSwitch.isChecked());
                    wifiStatus.setText((wifiSwitch.isChecked()) ?
                            R.string.sm_off : R.string.sm_on);
                    // The no-event setter keeps the listener from bindSwitchListeners silent. A
                    // plain setChecked would make it write the same key again.
                    wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                    break;
                case R.id.btn_setting_fast_charge_auto_brightness:
                    database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS",
                            !autoBrightnessSwitch.isChecked());
                    autoBrightnessStatus.setText((autoBrightnessSwitch.isChecked()) ?
                            R.string.sm_off : R.string.sm_on);
                    autoBrightnessSwitch.setCheckedNoEvent(!autoBrightnessSwitch.isChecked());
                    break;
                case R.id.btn_setting_fast_charge_bluetooth:
                    database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH",
                            !bluetoothSwitch.isChecked());
                    bluetoothStatus.setText((bluetoothSwitch.isChecked()) ?
                            R.string.sm_off : R.string.sm_on);
                    bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                    break;

                case R.id.btn_setting_fast_charge_sync:
                    database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC",
                            !syncSwitch.isChecked());
                    syncStatus.setText((syncSwitch.isChecked()) ?
                            R.string.sm_off : R.string.sm_on);
                    syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                    break;

                // The full-charge row has no status text, so only the stored value and the switch
                // change.
                case R.id.btn_setting_battery_full_alert:
                    database.setBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER",
                            !fullAlertSwitch.isChecked());
                    fullAlertSwitch.setCheckedNoEvent(!fullAlertSwitch.isChecked());
                    break;

                case R.id.btn_card_language_setting:
                    Intent startLanguage = new Intent(getApplicationContext(), ActivitySettingLanguage.class);
                    startActivity(startLanguage);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                // The label is set to the opposite of the unit stored now, before the flag is
                // flipped. Example: KEY_TEMP_UNIT_C true shows °F and then stores false. Swapping
                // the two steps would show the unit being left rather than the one chosen.
                case R.id.btn_card_temp_unit:
                    if (database.getBooleanValue("KEY_TEMP_UNIT_C")) {
                        tempUnitValue.setText("°F");
                    } else {
                        tempUnitValue.setText("°C");
                    }
                    database.setBooleanValue(
                            "KEY_TEMP_UNIT_C", !database.getBooleanValue("KEY_TEMP_UNIT_C"));
                    break;

                // Opens the store listing for this app's own package name with ACTION_VIEW.
                case R.id.btn_card_rate_app:
                    Intent playStore = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(playStore);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                // ACTION_SENDTO with mailto data limits the chooser to email apps, and the subject
                // comes from a string resource.
                case R.id.btn_card_feed_back:
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;

                // The result must be set before onBackPressed finishes the activity, or the caller
                // would not receive it. The caller reads RESULT_MODE from the returned intent.
                case R.id.btn_back:
                    Intent data = new Intent();
                    // Activity finished ok, return the data
                    data.putExtra("RESULT_MODE", 11);
                    setResult(RESULT_OK, data);
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Uses condensed bold for the title, the section heading, the status values and the
     * temperature value, and regular weight for the row labels. setText in setLanguage changes
     * only the text, so these typefaces stay after a language change.
     */
    public void applyTypefaces() {
        FontProvider fontProvider = new FontProvider(getApplicationContext());

        fontProvider.applyCondensedBold((TextView) findViewById(R.id.title_name));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_fast_charge));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_fast_charge_wifi_status));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness_status));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth_status));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_fast_charge_sync_status));

        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_fast_charge_wifi));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_fast_charge_auto_brightness));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_fast_charge_bluetooth));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_fast_charge_sync));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_language));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_language_location));
        fontProvider.applyCondensedBold((TextView) findViewById(R.id.tv_setting_temp_unit_value));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_temp_unit));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_rate_app));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_rate_app_content));
        fontProvider.applyRegular((TextView) findViewById(R.id.tv_setting_feed_back));

    }

    /**
     * On Lollipop and later, the window draws its own system bar backgrounds, so both the status
     * bar and the navigation bar get the app background colour. Earlier versions fall back to the
     * black placeholder view through setStatusBarView. The back icon is tinted white on every
     * version.
     */
    public void initWindowColors() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_app_bg));
        } else {
            setStatusBarView(findViewById(R.id.statusBarBackground), (Color.BLACK));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }

        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));

    }

    /**
     * Looks up the framework's status bar height dimension by name. getIdentifier returns 0 when
     * no such resource exists, so the result stays 0 instead of throwing.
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
     * Copies each stored boolean into its switch and status text using no-event setters, so
     * loading state never triggers a write back to the database. Runs on every resume, so values
     * changed while this screen was paused appear on return.
     */
    public void refreshSwitchStates() {

        if (database.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI")) {
            wifiSwitch.setCheckedNoEvent(true);
            wifiStatus.setText(R.string.sm_on);
        } else {
            wifiSwitch.setCheckedNoEvent(false);
            wifiStatus.setText(R.string.sm_off);
        }

        if (database.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC")) {
            syncSwitch.setCheckedNoEvent(true);
            syncStatus.setText(R.string.sm_on);
        } else {
            syncSwitch.setCheckedNoEvent(false);
            syncStatus.setText(R.string.sm_off);
        }

        if (database.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH")) {
            bluetoothSwitch.setCheckedNoEvent(true);
            bluetoothStatus.setText(R.string.sm_on);
        } else {
            bluetoothSwitch.setCheckedNoEvent(false);
            bluetoothStatus.setText(R.string.sm_off);
        }

        if (database.getBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS")) {
            autoBrightnessSwitch.setCheckedNoEvent(true);
            autoBrightnessStatus.setText(R.string.sm_on);
        } else {
            autoBrightnessSwitch.setCheckedNoEvent(false);
            autoBrightnessStatus.setText(R.string.sm_off);
        }

        if (database.getBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER")) {
            fullAlertSwitch.setCheckedNoEvent(true);
        } else {
            fullAlertSwitch.setCheckedNoEvent(false);
        }

        // Here the label shows the unit currently stored. The click handler shows the unit about
        // to be stored, and both agree once its write completes.
        if (database.getBooleanValue("KEY_TEMP_UNIT_C")) {
            tempUnitValue.setText("°C");
        } else {
            tempUnitValue.setText("°F");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout is inflated first because initViews and applyTypefaces look up views. The
     * database is created before initViews so it exists by the time any listener fires. Switch
     * state is not loaded here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        database = new ChargeMasterDatabase(getApplicationContext());

        initViews();

        applyTypefaces();

        initWindowColors();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs each time the screen comes to the foreground, including on return from the language
     * screen. It reloads switch state first and then re-applies the stored locale.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshSwitchStates();

        applyStoredLanguage();
    }

    /**
     * Handles taps or drags directly on a switch: each listener stores the new checked value and,
     * except for the full-charge reminder, updates the matching status text. These listeners also
     * fire on a plain setChecked, which is why the rest of this class uses setCheckedNoEvent.
     */
    public void bindSwitchListeners() {
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", checked);
                wifiStatus.setText((checked) ? R.string.sm_on : R.string.sm_off);
            }
        });

        autoBrightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS", checked);
                autoBrightnessStatus.setText((checked) ? R.string.sm_on : R.string.sm_off);
            }
        });

        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", checked);
                bluetoothStatus.setText((checked) ? R.string.sm_on : R.string.sm_off);
            }
        });

        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                database.setBooleanValue("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC", checked);
                syncStatus.setText((checked) ? R.string.sm_on : R.string.sm_off);
            }
        });

        fullAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                database.setBooleanValue("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER", checked);
            }
        });
    }

    /**
     * Reads the stored locale string and hands it to setLanguage, where the "n/a" fallback covers
     * the case of no explicit choice.
     */
    public void applyStoredLanguage() {
        String language = database.getStringValue("KEY_LANGUAGE_LOCATION");

        setLanguage(language);
    }
}
