/*
 * Static fields shared across the whole process, with no locking. A reader sees whatever was
 * written last, or zero before the first write.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.util;

/**
 * The latest battery reading, shared by the main screen and the service. The receivers write it
 * from ACTION_BATTERY_CHANGED; voltage is in volts once a millivolt reading has been divided by
 * 1000, and msPerPercent is the assumed milliseconds per percent for the time-left estimate.
 */
public class BatteryState {
    public static int level;
    public static int plugged;
    public static int status;
    public static float temperature;
    public static float voltage;
    public static float batteryCapacity;
    public static float msPerPercent;
}
