/*
 * Static helpers that query Android system services for network, running-service and package
 * state, read the battery's rated capacity through reflection, and look up an app's icon and
 * label. Two more check permissions that are granted on a settings screen. The methods share no
 * state, and each takes the Context it needs. Both permission checks also start the matching
 * settings screen when the permission is missing, so they must run where an activity can be
 * started, and canWriteSettings needs an Activity.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AndroidRuntimeException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUtils {


    /**
     * Minutes are the total minutes less the whole hours, so 5,400,000 ms gives 1 hour and 90 − 60
     * = 30 minutes, which formats as "1h 30m". Leftover seconds are dropped.
     */
    public static String formatDuration(long milliseconds) {
        return String.format("%dh %dm",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds))
        );
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some network is currently active. It does not test whether that network
        // can reach the internet.
        return cm.getActiveNetworkInfo() != null;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report. The match is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A NameNotFoundException from this lookup means the package is not installed. Flag 0
            // asks for no extra data.
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasInstalledApplication(String packageName, Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        // Scans the whole installed-application list for an exact package-name match.
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    // Reads the battery capacity (mAh) from the hidden PowerProfile class via reflection
    public static float getBatteryCapacity(Context context) {
        // Stays null if the class or its Context constructor cannot be reached. The invoke below
        // then throws, and the capacity stays 0.
        Object powerProfile = null;

        // This framework class is not in the public SDK, so it is looked up by name.
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 is returned when either reflection step throws, so callers get 0 rather than an
        // exception when the capacity is unknown.
        double batteryCapacity = 0;

        try {
            // The cast unboxes the Double that the reflective call returns.
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (float) batteryCapacity;
    }

    public static Drawable getApplicationIcon(String packageName, Context context) {
        try {
            // Returns null for an unknown package instead of throwing.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return null;
        }
    }

    public static String getApplicationLabel(String packageName, Context context) {
        try {
            // Appending "" converts the CharSequence label to a String.
            return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)) + "";
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // Returns null for an unknown package, as getApplicationIcon does.
            return null;
        }
    }

    public static boolean canWriteSettings(Context context) {
        boolean result = true;
        // Before Android 6.0 the permission is granted at install, so result stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context);
            if (result == false) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens the screen for this app only, and request code 201 comes
                // back to the activity's onActivityResult. The false returned here reflects the
                // state before the user acts on that screen.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 201);
            }
        }
        return result;

    }

    public static boolean isNotificationPolicyGranted(final Context context) {
        boolean result = false;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Before Android 6.0 there is no policy access to grant, so the result is true. When
            // access is missing, the screen opens in a new task, which lets a non-activity context
            // start it, and false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                result = true;
            }
        } catch (AndroidRuntimeException e) {
            // Any exception, including one from starting the screen, leaves the result false.
            e.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

}
