/*
 * Holds one glucose reading: its date and time split into year, month, day, hour and minute ints,
 * the glucose value, a mask and a flag value. Each setter stores its argument unchanged, with no
 * range check or unit conversion.
 */
package com.meldetia.NativeDevice;

/**
 * 一条血糖记录（测量时间、血糖值、标志位）
 */
public class GlucoseData {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int glucose;
    private int mask;
    private int flagValue;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setGlucose(int glucose) {
        this.glucose = glucose;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setFlagValue(int flagValue) {
        this.flagValue = flagValue;
    }
}
