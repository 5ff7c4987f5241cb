/*
 * Static holder, shared by the whole process, for the last battery level and status; both start at
 * 0.
 */
package org.garvivo.android.rururorobattery;

/**
 * 最新の電池残量（%）と充電状態（BatteryManager.BATTERY_STATUS_*）。
 */
public class BatteryState {
    public static int level = 0;
    public static int status = 0;
}
