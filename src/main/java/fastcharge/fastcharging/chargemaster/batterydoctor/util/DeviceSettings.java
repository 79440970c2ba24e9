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

/**
 * Reads and writes device settings. Most methods return quietly when context is null. Writes to
 * Settings.System need the write-settings permission; failures are printed and swallowed.
 */
public class DeviceSettings {
    private Context context;

    private WifiManager wifiManager;
    /**
     * The default adapter is null on devices without Bluetooth. isBluetoothEnabled checks for
     * that, but setBluetoothEnabled relies on the catch.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    ConnectivityManager connectivityManager;

    public static int getScreenOffTimeout(Context context) {
        if (context == null) {
            return 0;
        }
        // The value is in milliseconds. Returns -1 when the setting is absent and 0 when context
        // is null.
        return Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1);
    }

    public static void setScreenOffTimeout(Context context, int n) {
        if (context == null) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", n);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setScreenBrightnessPercent(int n) {
        if (context == null) {
            return;
        }
        try {
            // Switches to manual mode first so the value written next is not overridden by auto
            // brightness.
            Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 0);
            // Converts a percentage to the 0–255 scale with truncating integer division: 50 gives
            // 127 and 100 gives 255.
            n = n * 255 / 100;
            Settings.System.putInt(context.getContentResolver(), "screen_brightness", n);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setWifiEnabled(boolean bl) {
        try {
            if (this.wifiManager != null) {
                this.wifiManager.setWifiEnabled(bl);
            }
        } catch (SecurityException securityException) {
        }
    }

    public boolean isWifiEnabled() {
        boolean bl;
        bl = false;
        try {
            if (this.wifiManager == null) return bl;
            if (this.wifiManager == null) return bl;
            bl = this.wifiManager.isWifiEnabled();
            return bl;
        } catch (SecurityException securityException) {
            return false;
        }
    }

    public DeviceSettings(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 0, 1 and 2 match AudioManager's silent, vibrate and normal ringer modes. Any other value is
     * ignored.
     */
    public void setRingerMode2(int n) {
        if (context == null) {
            return;
        }
        switch (n) {
            default: {
                break;
            }
            case 2: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(2);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 0: {
                try {
                    ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(0);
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
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getDeclaredMethod searches only the runtime class itself, not its superclasses.
            Class connectionManagerClass = Class.forName(connectivityManager.getClass().getName());
            getMobileDataEnabledMethod = connectionManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            // Any failure to find, open or invoke the method leaves the result false.
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return mobileDataEnabled;
    }

    public void setMasterSyncAutomatically(boolean bl) {
        if (context == null) {
            return;
        }
        ContentResolver.setMasterSyncAutomatically(bl);
    }

    public boolean isBluetoothEnabled() {
        boolean bl = false;
        if (context != null && bluetoothAdapter != null) {
            bl = bluetoothAdapter.isEnabled();
        }
        return bl;
    }

    public boolean isMasterSyncAutomatically() {
        boolean bl;
        bl = false;
        try {
            if (context == null) return bl;
            bl = ContentResolver.getMasterSyncAutomatically();
            return bl;
        } catch (Exception exception) {
            return false;
        }
    }

    public void setAutoBrightnessEnabled(boolean bl) {
        if (context == null) {
            return;
        }
        try {
            if (bl) {
                Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", 1);
                return;
            }
            Settings.System.putInt(this.context.getContentResolver(), "screen_brightness_mode", 0);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public boolean isAutoBrightnessEnabled() {
        boolean bl = false;
        if (this.context != null) {
            try {
                // Throws when the setting has never been written, which is reported as false.
                bl = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness_mode") == 1;
            } catch (Settings.SettingNotFoundException settingNotFoundException) {
                settingNotFoundException.printStackTrace();
            }
        }
        return bl;
    }

    public int getScreenBrightnessPercent() {
        int n = 0;
        if (this.context != null) {
            try {
                n = Settings.System.getInt(this.context.getContentResolver(), "screen_brightness");
                // Converts to a percentage with truncation: 255 gives 100, 128 gives 50.
                n = n * 100 / 255;
            } catch (Settings.SettingNotFoundException settingNotFoundException) {
            }
        }
        return n;
    }

    public boolean isGpsEnabled() {
        boolean bl = false;
        try {
            if (this.context == null) return bl;
            bl = ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled("gps");
            return bl;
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

    public int getRingerMode2() {
        if (context == null) {
            return 0;
        }
        // Returns 0 when context is null, which is the same value as silent mode.
        return ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

}
