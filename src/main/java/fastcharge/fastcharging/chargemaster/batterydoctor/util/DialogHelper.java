/*
 * Builds and shows the app's custom dialogs: the last-charge summary, the new-version notice, the
 * uninstall prompt, the exit prompt and the remove-ads prompt. Each show method follows the same
 * steps: it creates a Dialog, drops its title bar, makes the window background transparent so the
 * layout's own shape shows, inflates a layout and sets it as content. It then applies the two
 * typefaces loaded once in the constructor, wires the button listeners and shows the dialog. The
 * dialog field is replaced on each call and the listeners read it when clicked, so they act on the
 * most recently shown dialog. Only the charge-summary dialog holds a database handle, which its
 * dismissal closes.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fastcharge.fastcharging.chargemaster.batterydoctor.ActivityChargeHistory;
import fastcharge.fastcharging.chargemaster.batterydoctor.ActivityChargeMaster;
import fastcharge.fastcharging.chargemaster.batterydoctor.R;
import fastcharge.fastcharging.chargemaster.batterydoctor.database.ChargeMasterDatabase;

public class DialogHelper {

    /**
     * The most recent dialog, reassigned by every show method.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Non-null only while the charge-summary dialog is open.
     */
    private ChargeMasterDatabase chargeHistory;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * Fonts are read from assets once, here. This activity hosts every dialog except the update
     * dialog, which takes its own.
     */
    public DialogHelper(Activity activity) {
        this.activity = activity;
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    public void showChargeHistoryDialog() {
        // Opens a new database handle on every call. The OK and More buttons close it and null
        // the field, and so does any other dismissal, such as an outside touch or back.
        chargeHistory = new ChargeMasterDatabase(activity);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the dialog's content view supplies its window layout.
        View parent = inflater.inflate(R.layout.dialog_charge_history, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (chargeHistory != null) {
                    chargeHistory.closeDatabase();
                    chargeHistory = null;
                }
            }
        });
        dialog.setContentView(parent);
        ((TextView) parent.findViewById(R.id.last_charge)).setTypeface(boldTypeface);
        ((TextView) parent.findViewById(R.id.label_overcharged_charging_time)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.value_overcharged_charging_time)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.label_mode)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.value_mode)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.label_total_charging_time)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.value_total_charging_time)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.label_quantity)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.value_quantity)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.label_full_charging_time)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.value_full_charging_time)).setTypeface(regularTypeface);
        TextView mode = (TextView) parent.findViewById(R.id.value_mode);
        TextView quantity = (TextView) parent.findViewById(R.id.value_quantity);
        TextView fullChargingTime = (TextView) parent.findViewById(R.id.value_full_charging_time);
        TextView overchargedTime = (TextView) parent.findViewById(R.id.value_overcharged_charging_time);
        TextView totalChargingTime = (TextView) parent.findViewById(R.id.value_total_charging_time);
        // Each field shows the stored string for its key, unchanged.
        mode.setText(chargeHistory.getStringValue("KEY_LAST_CHARGING_MODE"));
        quantity.setText(chargeHistory.getStringValue("KEY_QUANTITY"));
        fullChargingTime.setText(chargeHistory.getStringValue("KEY_DURATION_FULL_CHARGE"));
        overchargedTime.setText(chargeHistory.getStringValue("KEY_TIME_OVERCHARGED"));
        totalChargingTime.setText(chargeHistory.getStringValue("KEY_DURATION"));
        TextView moreButton = (TextView) parent.findViewById(R.id.btn_more);
        TextView okButton = (TextView) parent.findViewById(R.id.btn_ok);
        moreButton.setTypeface(boldTypeface);
        okButton.setTypeface(boldTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss also fires the dismiss listener. The null checks there and here let
                // whichever runs first close the handle once, and the other skips it.
                dialog.dismiss();
                if (chargeHistory != null) {
                    chargeHistory.closeDatabase();
                    chargeHistory = null;
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen is started from the same activity before the dialog closes.
                Intent intent = new Intent(activity, ActivityChargeHistory.class);
                activity.startActivity(intent);
                dialog.dismiss();
                if (chargeHistory != null) {
                    chargeHistory.closeDatabase();
                    chargeHistory = null;
                }
            }
        });
        dialog.show();
    }

    /**
     * The activity parameter hosts this dialog and is the one Later finishes when isRequired is
     * true. The typefaces still come from the constructor's activity.
     */
    public void showUpdateDialog(final Activity activity, final String packageName, String changelogs, Uri imgUrl, final boolean isRequired) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_new_version_update, null, false);
        // A required update cannot be dismissed by an outside touch, so the user picks Later,
        // which then closes the activity, or Update.
        if (isRequired) {
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.setContentView(parent);

        // Each "@"-separated changelog line goes into the next consecutive content view
        String[] texts = changelogs.split("@");
        // Relies on the generated ids of the content views being consecutive. For example, "Faster
        // charging@Bug fixes" fills and shows content views 1 and 2, and since Java's split drops
        // trailing empty parts, "a@b@" also gives two lines. Views without a line keep their
        // layout visibility.
        for (int i = 0; i < texts.length; i++) {
            ((TextView) parent.findViewById(R.id.content_what_new_dialog_1 + i)).setText(texts[i]);
            ((TextView) parent.findViewById(R.id.content_what_new_dialog_1 + i)).setVisibility(View.VISIBLE);
        }


        ((TextView) parent.findViewById(R.id.title_what_new_dialog)).setTypeface(boldTypeface);
        ((TextView) parent.findViewById(R.id.content_what_new_dialog_1)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.content_what_new_dialog_2)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.content_what_new_dialog_3)).setTypeface(regularTypeface);
        ((TextView) parent.findViewById(R.id.content_what_new_dialog_4)).setTypeface(regularTypeface);

        ImageView img = (ImageView) parent.findViewById(R.id.content_what_new_img);
        if (imgUrl != null) {
            // Glide loads the image asynchronously and resizes it to 1080 by 300 pixels. Without a
            // URL the image view keeps its layout visibility.
            Glide.with(activity).load(imgUrl).override(1080, 300).into(img);
            img.setVisibility(View.VISIBLE);
        }

        TextView later = (TextView) parent.findViewById(R.id.btn_late);
        TextView update = (TextView) parent.findViewById(R.id.btn_update);

        later.setTypeface(boldTypeface);
        update.setTypeface(boldTypeface);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequired) {
                    dialog.dismiss();
                    activity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the store listing for packageName in whatever app handles an https view
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                activity.startActivity(intent);
            }
        });

        dialog.show();

    }

    public void showUninstallDialog(final String packageName) {
        // Prompts to uninstall packageName. Confirming hands the system a delete request for that
        // package.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_uninstall_old_version, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(parent);

        ((TextView) parent.findViewById(R.id.title_dialog)).setTypeface(boldTypeface);

        TextView later = (TextView) parent.findViewById(R.id.btn_late);
        TextView uninstall = (TextView) parent.findViewById(R.id.btn_uninstall);

        later.setTypeface(boldTypeface);
        uninstall.setTypeface(boldTypeface);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DELETE with a package: URI asks the system installer to confirm and
                // remove the package.
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                activity.startActivity(uninstallIntent);
            }
        });

        dialog.show();
    }

    public void showExitDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_exit_app, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(parent);
        ((TextView) parent.findViewById(R.id.title_dialog)).setTypeface(boldTypeface);
        ((TextView) parent.findViewById(R.id.content_dialog)).setTypeface(regularTypeface);
        TextView cancelButton = (TextView) parent.findViewById(R.id.btn_quit);
        TextView okButton = (TextView) parent.findViewById(R.id.btn_ok);
        cancelButton.setTypeface(boldTypeface);
        okButton.setTypeface(boldTypeface);
        // Quit closes the dialog and finishes the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires the hosting activity to be an ActivityChargeMaster. This
                // path marks the rating prompt as shown, opens this app's store page and then
                // finishes the activity.
                dialog.dismiss();
                ((ActivityChargeMaster) activity).setRateDialogShown(true);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    public void showRemoveAdsDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.dialog_remove_ads, null, false);
        // An outside touch cannot dismiss this dialog. Cancel only dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(parent);
        ((TextView) parent.findViewById(R.id.title_dialog)).setTypeface(boldTypeface);
        ((TextView) parent.findViewById(R.id.content_dialog)).setTypeface(regularTypeface);
        TextView cancelButton = (TextView) parent.findViewById(R.id.btn_quit);
        TextView okButton = (TextView) parent.findViewById(R.id.btn_ok);
        cancelButton.setTypeface(boldTypeface);
        okButton.setTypeface(boldTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // adManager is a static field on ActivityChargeMaster. When it is null, OK only
                // closes the dialog.
                if (ActivityChargeMaster.adManager != null) {
                    ActivityChargeMaster.adManager.removeAds();
                }
            }
        });
        dialog.show();
    }
}
