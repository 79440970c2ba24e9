/*
 * Lets the user pick the app's display language from a list of rows, each with a checkmark, and
 * applies that choice to the running activity. A click on a row goes through one shared listener
 * to setLanguage, which stores a language code in ChargeMasterDatabase under KEY_LANGUAGE_LOCATION
 * and applies it as a Locale only when the code differs from the stored one.
 * updateLanguageSelection then reads that same key back to decide which checkmark is shown.
 * onCreate must create the preferences object before anything reads the key. It also styles the
 * window bars and sets the fonts of the row labels.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;

import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;
import fastcharge.fastcharging.chargemaster.batterydoctor.util.FontProvider;

import java.util.Locale;

/**
 * Codes are stored as a language, optionally followed by a space and a country, as in "zh TW";
 * "n/a" stands for the default entry.
 */
public class ActivitySettingLanguage extends AppCompatActivity {

    /**
     * The back control is a FrameLayout while each language row is a RelativeLayout, both from the
     * com.rey.material widget set.
     */
    private FrameLayout backButton;
    private RelativeLayout defaultButton;
    private RelativeLayout englishButton, vietnameseButton, japaneseButton, germanButton, chineseSimplifiedButton, chineseTraditionalButton, frenchButton, russianButton, spanishButton, spanishUsButton, hindiButton, ptButton, indonesianButton, thaiButton, koreanButton, turkishButton, arabicButton, italianButton;
    /**
     * Shared store read and written under KEY_LANGUAGE_LOCATION by setLanguage and
     * updateLanguageSelection; applyLocale also reads KEY_LANGUAGE_LOCATION_DEFAULT from it.
     */
    private ChargeMasterDatabase preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        // Must be assigned before updateLanguageSelection runs on the next line, since that method
        // reads the stored language from it.
        preferences = new ChargeMasterDatabase(getApplicationContext());

        // Runs before bindViews without trouble because it looks up the checkmark views itself
        // with findViewById; it only needs setContentView to have run first.
        updateLanguageSelection();
        bindViews();
        applyWindowColors();
        setupTexts();
    }

    /**
     * Gives the title the condensed bold face and every row label the regular face; each id looked
     * up here must exist in activity_setting_language or the cast call gets a null view.
     */
    private void setupTexts() {
        FontProvider fontProvider = new FontProvider(this);
        TextView textView;
        textView = (TextView) findViewById(R.id.tv_title);
        fontProvider.applyCondensedBold(textView);

        textView = (TextView) findViewById(R.id.tv_default);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_en);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_vi);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_ja);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_de);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_zh_cn);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_zh_tw);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_fr);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_ru);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_es);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_es_us);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_hi);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_pt);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_in);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_th);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_ko);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_tr);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_ar);
        fontProvider.applyRegular(textView);

        textView = (TextView) findViewById(R.id.tv_it);
        fontProvider.applyRegular(textView);
    }

    /**
     * On KitKat and later, makes the status bar translucent so content draws under it, then sizes
     * the given placeholder view to the status bar height and fills it with the colour. Below
     * KitKat it does nothing, so the placeholder keeps its layout height and background.
     */
    public void setStatusBarBackground(View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Returns 0 when the system dimension is not found, which would collapse the
            // placeholder to zero height.
            int statusBarHeight = getStatusBarHeight();
            view.getLayoutParams().height = statusBarHeight;

            view.setBackgroundColor(color);
        }

    }

    /**
     * One listener serves the back control and all language rows; it tells them apart by view id,
     * so a new row needs both a case here and a registration in bindViews. The field is
     * initialised when the activity object is built, before onCreate, so bindViews can hand it
     * out.
     */
    View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The back control leaves the screen through the normal back handling instead
                    // of finishing the activity directly.
                    onBackPressed();
                    break;
                case R.id.btn_default:
                    // "n/a" selects the default entry; applyLocale swaps it for the stored default
                    // language before it builds a Locale.
                    setLanguage("n/a");
                    // Each language case stores the code first and then refreshes the checkmarks,
                    // because updateLanguageSelection reads the code back from preferences rather
                    // than taking it as an argument.
                    updateLanguageSelection();
                    break;
                case R.id.btn_en:
                    setLanguage("en");
                    updateLanguageSelection();
                    break;
                case R.id.btn_vi:
                    setLanguage("vi");
                    updateLanguageSelection();
                    break;
                case R.id.btn_ja:
                    setLanguage("ja");
                    updateLanguageSelection();
                    break;
                case R.id.btn_de:
                    setLanguage("de");
                    updateLanguageSelection();
                    break;
                case R.id.btn_zh_cn:
                    // The country part follows a single space; applyLocale splits on that space to
                    // build a language-plus-country Locale.
                    setLanguage("zh CN");
                    updateLanguageSelection();
                    break;
                case R.id.btn_zh_tw:
                    setLanguage("zh TW");
                    updateLanguageSelection();
                    break;
                case R.id.btn_fr:
                    setLanguage("fr");
                    updateLanguageSelection();
                    break;
                case R.id.btn_ru:
                    setLanguage("ru");
                    updateLanguageSelection();
                    break;
                case R.id.btn_es:
                    setLanguage("es");
                    updateLanguageSelection();
                    break;

                case R.id.btn_es_us:
                    setLanguage("es US");
                    updateLanguageSelection();
                    break;

                case R.id.btn_hi:
                    setLanguage("hi");
                    updateLanguageSelection();
                    break;

                case R.id.btn_pt:
                    setLanguage("pt");
                    updateLanguageSelection();
                    break;

                case R.id.btn_in:
                    // "in" is the language code the shown code passes to Locale for this row, and
                    // updateLanguageSelection matches the same string.
                    setLanguage("in");
                    updateLanguageSelection();
                    break;

                case R.id.btn_th:
                    setLanguage("th");
                    updateLanguageSelection();
                    break;

                case R.id.btn_ko:
                    setLanguage("ko");
                    updateLanguageSelection();
                    break;

                case R.id.btn_tr:
                    setLanguage("tr");
                    updateLanguageSelection();
                    break;

                case R.id.btn_ar:
                    setLanguage("ar");
                    updateLanguageSelection();
                    break;

                case R.id.btn_it:
                    setLanguage("it");
                    updateLanguageSelection();
                    break;

                // Clicks from any other view id are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Applies the locale only when the new code, lower-cased, differs from the stored value, then
     * always stores the code in its original case. Example: stored "en" and a click on English
     * gives "en" equal to "en", so only the store is rewritten and applyLocale is skipped.
     */
    public void setLanguage(String lang) {

        String storedLang = preferences.getStringValue("KEY_LANGUAGE_LOCATION");
        String newLangLowerCase = lang.toLowerCase();
        // The stored value is compared as read, without lower-casing.
        if (!newLangLowerCase.equals(storedLang)) {
            applyLocale(lang);
        }
        // Runs after applyLocale, so during applyLocale the store still holds the previous choice.
        preferences.setStringValue("KEY_LANGUAGE_LOCATION", lang);
    }

    /**
     * Turns a stored code into a Locale and installs it as the JVM default and in the base
     * context's resources, so string lookups made afterwards resolve in that language.
     */
    public void applyLocale(String lang) {

        String langDefault = preferences.getStringValue("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (lang.equalsIgnoreCase("n/a")) {
            // The default code defers to whatever language KEY_LANGUAGE_LOCATION_DEFAULT holds, so
            // the split below works on that value instead of on "n/a".
            lang = langDefault;
        }

        // stored values are "language" or "language COUNTRY"
        String[] params = lang.split(" ");

        Locale locale = null;
        if (params.length > 1) {
            // Example: "zh TW" splits into ["zh", "TW"] and becomes new Locale("zh", "TW"); "fr"
            // splits into ["fr"] and takes the else branch as new Locale("fr").
            locale = new Locale(params[0], params[1]);
        } else {
            locale = new Locale(params[0]);
        }

        // Changes the process-wide default Locale, so code that formats with Locale.getDefault()
        // also picks up the choice.
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale; updateConfiguration merges it into the
        // resources' current configuration.
        Configuration config = new Configuration();
        config.locale = locale;
        // updateConfiguration affects later resource lookups only. Views that are already inflated
        // keep their text, which is why the title and default label are set again right below;
        // other labels stay as they are until the layout is inflated again.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.du_setting_language);
        ((TextView) findViewById(R.id.tv_default)).setText(R.string.du_language_content_1);
    }

    /**
     * Lollipop and later colour the status and navigation bars directly. Older versions fall back
     * to sizing and colouring a placeholder view through setStatusBarBackground.
     */
    public void applyWindowColors() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take
            // effect.
            window.setStatusBarColor(getResources().getColor(R.color.color_app_bg));
        } else {
            // Only reached below Lollipop, and the placeholder must exist in the layout with the
            // id statusBarBackground or the call fails on a null view.
            setStatusBarBackground(findViewById(R.id.statusBarBackground), Color.BLACK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Kept in a separate version check, though it matches the first branch's condition; it
            // runs on Lollipop and later only.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        }

        // Button back
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Reads the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, so the method then yields 0 pixels.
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
     * Looks up each row, keeps it in a field and attaches the shared listener; the casts require
     * the layout's element types to match, FrameLayout for back and RelativeLayout for each
     * language row.
     */
    public void bindViews() {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        defaultButton = (RelativeLayout) findViewById(R.id.btn_default);
        englishButton = (RelativeLayout) findViewById(R.id.btn_en);
        vietnameseButton = (RelativeLayout) findViewById(R.id.btn_vi);
        japaneseButton = (RelativeLayout) findViewById(R.id.btn_ja);
        germanButton = (RelativeLayout) findViewById(R.id.btn_de);
        chineseSimplifiedButton = (RelativeLayout) findViewById(R.id.btn_zh_cn);
        chineseTraditionalButton = (RelativeLayout) findViewById(R.id.btn_zh_tw);
        frenchButton = (RelativeLayout) findViewById(R.id.btn_fr);
        russianButton = (RelativeLayout) findViewById(R.id.btn_ru);
        spanishButton = (RelativeLayout) findViewById(R.id.btn_es);
        spanishUsButton = (RelativeLayout) findViewById(R.id.btn_es_us);
        hindiButton = (RelativeLayout) findViewById(R.id.btn_hi);
        ptButton = (RelativeLayout) findViewById(R.id.btn_pt);
        indonesianButton = (RelativeLayout) findViewById(R.id.btn_in);
        thaiButton = (RelativeLayout) findViewById(R.id.btn_th);
        koreanButton = (RelativeLayout) findViewById(R.id.btn_ko);
        turkishButton = (RelativeLayout) findViewById(R.id.btn_tr);
        arabicButton = (RelativeLayout) findViewById(R.id.btn_ar);
        italianButton = (RelativeLayout) findViewById(R.id.btn_it);

        // No row responds to taps until this registration runs, so bindViews must be called after
        // setContentView.
        backButton.setOnClickListener(languageClickListener);
        defaultButton.setOnClickListener(languageClickListener);
        englishButton.setOnClickListener(languageClickListener);
        vietnameseButton.setOnClickListener(languageClickListener);
        japaneseButton.setOnClickListener(languageClickListener);

        germanButton.setOnClickListener(languageClickListener);
        chineseSimplifiedButton.setOnClickListener(languageClickListener);
        chineseTraditionalButton.setOnClickListener(languageClickListener);
        frenchButton.setOnClickListener(languageClickListener);
        russianButton.setOnClickListener(languageClickListener);
        spanishButton.setOnClickListener(languageClickListener);
        spanishUsButton.setOnClickListener(languageClickListener);
        hindiButton.setOnClickListener(languageClickListener);
        ptButton.setOnClickListener(languageClickListener);
        indonesianButton.setOnClickListener(languageClickListener);
        thaiButton.setOnClickListener(languageClickListener);
        koreanButton.setOnClickListener(languageClickListener);
        turkishButton.setOnClickListener(languageClickListener);
        arabicButton.setOnClickListener(languageClickListener);
        italianButton.setOnClickListener(languageClickListener);
    }

    /**
     * Tints every checkmark green, hides them all, then shows only the one whose code matches the
     * stored value without regard to case. Hiding everything first clears the mark of the previous
     * choice; a stored value that matches no entry leaves every checkmark hidden.
     */
    public void updateLanguageSelection() {
        final int color = getResources().getColor(R.color.color_green);

        String lang = preferences.getStringValue("KEY_LANGUAGE_LOCATION");

        ((ImageView) findViewById(R.id.img_default)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_en)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_vi)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_ja)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_de)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_zh_cn)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_zh_tw)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_fr)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_ru)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_es)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_es_us)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_hi)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_pt)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_in)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_th)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_ko)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_ar)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_tr)).setColorFilter(color);
        ((ImageView) findViewById(R.id.img_it)).setColorFilter(color);

        // INVISIBLE rather than GONE keeps each checkmark's space, so rows do not shift when the
        // selection moves.
        findViewById(R.id.img_default).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_en).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_vi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ja).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_de).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_cn).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_zh_tw).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_fr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ru).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_es_us).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_hi).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_pt).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_in).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_th).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ko).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_tr).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_ar).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_it).setVisibility(View.INVISIBLE);

        // Written as "N/A" here while the listener stores "n/a"; equalsIgnoreCase makes them
        // match.
        if (lang.equalsIgnoreCase("N/A")) {
            findViewById(R.id.img_default).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("en")) {
            findViewById(R.id.img_en).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("vi")) {
            findViewById(R.id.img_vi).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("ja")) {
            findViewById(R.id.img_ja).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("de")) {
            findViewById(R.id.img_de).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("zh CN")) {
            findViewById(R.id.img_zh_cn).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("zh TW")) {
            findViewById(R.id.img_zh_tw).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("fr")) {
            findViewById(R.id.img_fr).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("ru")) {
            findViewById(R.id.img_ru).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("es")) {
            findViewById(R.id.img_es).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("es US")) {
            findViewById(R.id.img_es_us).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("hi")) {
            findViewById(R.id.img_hi).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("pt")) {
            findViewById(R.id.img_pt).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("in")) {
            findViewById(R.id.img_in).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("th")) {
            findViewById(R.id.img_th).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("ko")) {
            findViewById(R.id.img_ko).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("ar")) {
            findViewById(R.id.img_ar).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("tr")) {
            findViewById(R.id.img_tr).setVisibility(View.VISIBLE);
        } else if (lang.equalsIgnoreCase("it")) {
            findViewById(R.id.img_it).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
