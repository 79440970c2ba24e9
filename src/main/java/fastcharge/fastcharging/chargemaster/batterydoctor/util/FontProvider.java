/*
 * Loads seven typefaces from the app's font assets once, when the provider is built, and applies
 * four of them to TextViews on request. Callers reuse the loaded Typeface instead of reading the
 * asset on each use.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontProvider {
    private Typeface regularFont;
    private Typeface thinFont;
    private Typeface lightFont;
    private Typeface condensedBoldFont;
    private Typeface condensedLightFont;
    private Typeface condensedRegularFont;
    private Typeface digitalFont;
    private Context context;

    public FontProvider(Context context) {
        this.context = context;
        // All loading happens in this constructor, so the apply methods only set an already loaded
        // Typeface and do no file reads.
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        thinFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        condensedBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        condensedLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        condensedRegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        digitalFont = Typeface.createFromAsset(context.getAssets(), "fonts/Digital.ttf");
    }

    /**
     * Each apply method needs a non-null view and replaces whatever typeface it had.
     */
    public void applyRegular(TextView view) {
        view.setTypeface(regularFont);
    }

    public void applyCondensedBold(TextView view) {
        view.setTypeface(condensedBoldFont);
    }

    public void applyCondensedLight(TextView view) {
        view.setTypeface(condensedLightFont);
    }

    public void applyCondensedRegular(TextView view) {
        view.setTypeface(condensedRegularFont);
    }

}
