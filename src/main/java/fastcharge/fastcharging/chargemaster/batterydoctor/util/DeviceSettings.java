/*
 * Reads and changes device settings: screen timeout and brightness, Wi-Fi, Bluetooth, ringer mode,
 * mobile data, master sync and GPS. The two timeout methods are static and take their own Context.
 * The rest are instance methods that use the Context and WifiManager captured in the constructor,
 * plus the default Bluetooth adapter taken when the object is made. Most reads return a fixed
 * fallback such as false, 0 or -1 when the context is null or the lookup fails, and most writes
 * print and swallow failures, so callers cannot tell a failed change from one that worked. Writes
 * to system settings need the write-settings permission that AppUtils.canWriteSettings asks for.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.AndroidRuntimeException;

import java.lang.reflect.Method;

public class DeviceSettings {
    private Context context;

    private WifiManager wifiManager;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and isBluetoothEnabled checks
     * for that.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Filled in by getMobileDataEnabled, not by the constructor.
     */
    ConnectivityManager connectivityManager;

    public static int getScreenOffTimeout(Context context) {
        if (context == null) {
            return 0;
        }
        // The value is in milliseconds. It is -1 when the setting is absent and 0 when the context
        // is null.
        return Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1);
    }

    public static void setScreenOffTimeout(Context context, int timeout) {
        if (context == null) {
            return;
        }
        try {
            // Without the write-settings permission this throws a SecurityException, which is
            // caught and printed.
            Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", timeout);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setScreenBrightnessPercent(int percent) {
        if (context == null) {
            return;
        }
        try {
            // Manual mode is set first so that the level written next is the one the screen uses.
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Maps 0–100 onto 0–255 with integer division, so 50 becomes 12750 / 100 = 127. Inputs
            // outside 0–100 are not clamped.
            Settings.System.putInt(context.getContentResolver(), "screen_brightness", percent * 255 / 100);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setWifiEnabled(boolean enabled) {
        // A SecurityException from a denied Wi-Fi change is ignored without a trace, and a null
        // manager leaves the state unchanged.
        try {
            if (this.wifiManager != null) {
                this.wifiManager.setWifiEnabled(enabled);
            }
        } catch (SecurityException securityException) {
        }
    }

    public boolean isWifiEnabled() {
        try {
            if (this.wifiManager == null) return false;
            return this.wifiManager.isWifiEnabled();
        } catch (SecurityException securityException) {
            return false;
        }
    }

    public DeviceSettings(Context context) {
        this.context = context;
        // Only the Wi-Fi manager is kept. The other system services are fetched on each call.
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Takes AudioManager's silent, vibrate and normal ringer modes. Any other value is ignored.
     */
    public void setRingerMode(int ringerMode) {
        if (context == null) {
            return;
        }
        // Each case passes its own constant, so only the three listed modes reach AudioManager. A
        // failure, such as a SecurityException when the change needs do-not-disturb access, is
        // printed and ignored.
        switch (ringerMode) {
            default: {
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case AudioManager.RINGER_MODE_SILENT: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
        }
    }

    public void setBluetoothEnabled(boolean enable) {
        if (context == null) {
            return;
        }
        // enable and disable are asynchronous: they return at once and the change completes later.
        // An exception from the adapter, including when it is null, is caught here like any other.
        try {
            if (enable) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean getMobileDataEnabled() {
        if (context == null) {
            return false;
        }
        boolean mobileDataEnabled = false;
        try {
            // getMobileDataEnabled is a hidden API, so it is reached via reflection
            Method getMobileDataEnabledMethod;
            // Also stores the manager in the field as a side effect.
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Class.forName on the runtime class name yields that same class. getDeclaredMethod
            // then finds only methods declared directly on it, not inherited ones.
            Class connectionManagerClass = Class.forName(connectivityManager.getClass().getName());
            getMobileDataEnabledMethod = connectionManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            // Any failure, from a missing method to a denied call, leaves the result false.
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return mobileDataEnabled;
    }

    public void setMasterSyncAutomatically(boolean sync) {
        if (context == null) {
            return;
        }
        // The context check only gates the call, since this system-wide setting takes no context.
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    public boolean isBluetoothEnabled() {
        boolean enabled = false;
        // Also false when the device has no Bluetooth adapter.
        if (context != null && bluetoothAdapter != null) {
            enabled = bluetoothAdapter.isEnabled();
        }
        return enabled;
    }

    public boolean isMasterSyncAutomatically() {
        try {
            if (context == null) return false;
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception exception) {
            return false;
        }
    }

    public void setAutoBrightnessEnabled(boolean enabled) {
        if (context == null) {
            return;
        }
        try {
            if (enabled) {
                // Each branch returns right after its write, so only a thrown exception reaches
                // the catch.
                Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                return;
            }
            Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isAutoBrightnessEnabled() {
        boolean enabled = false;
        if (this.context != null) {
            try {
                // getInt without a default throws SettingNotFoundException for a missing setting,
                // and the result then stays false.
                enabled = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness_mode") == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (Settings.SettingNotFoundException settingNotFoundException) {
                settingNotFoundException.printStackTrace();
            }
        }
        return enabled;
    }

    public int getScreenBrightnessPercent() {
        int percent = 0;
        if (this.context != null) {
            try {
                // The inverse of setScreenBrightnessPercent with integer division, so a stored 127
                // reads back as 12700 / 255 = 49, one below the 50 written. A missing setting
                // gives 0 without a trace.
                percent = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness") * 100 / 255;
            } catch (Settings.SettingNotFoundException settingNotFoundException) {
            }
        }
        return percent;
    }

    public boolean isGpsEnabled() {
        try {
            if (this.context == null) return false;
            // "gps" is the GPS provider's name. Any exception, such as one from a missing location
            // service, gives false.
            return ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps");
        } catch (AndroidRuntimeException androidRuntimeException) {
            androidRuntimeException.printStackTrace();
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public void openLocationSettings() {
        try {
            // With a null context nothing is opened.
            if (this.context != null) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The context may be the application context, which needs a new task to start an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                return;
            }
        } catch (AndroidRuntimeException androidRuntimeException) {
            androidRuntimeException.printStackTrace();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getRingerMode() {
        if (context == null) {
            // 0 is the value of AudioManager.RINGER_MODE_SILENT, so a null context reads as
            // silent.
            return 0;
        }
        return ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

}
