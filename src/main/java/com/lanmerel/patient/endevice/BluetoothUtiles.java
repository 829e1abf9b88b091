/*
 * Grades a blood pressure reading into levels from -1 (low) to 4 by banding the systolic and
 * diastolic values separately and keeping the more severe of the two; the public constants name
 * those levels.
 */
package com.lanmerel.patient.endevice;

public class BluetoothUtiles {
    public static final int REGULAR = 0;
    public static final int REGULAR_LOW = -1;
    public static final int REGULAR_HIGH = 1;
    public static final int LEVEL_ONE_HIGH_BP = 2;
    public static final int LEVEL_TWO_HIGH_BP = 3;
    public static final int LEVEL_THREE_HIGH_BP = 4;

    // The overall level is the higher of the systolic and diastolic levels.
    public static int evalBP(int sys, int dia) {
        int bpsys = evalBPSYS(sys);
        int bpdia = evalBPDIA(dia);
        // On a tie bpsys is returned, which equals bpdia anyway.
        if (bpsys < bpdia) {
            return bpdia;
        } else
            return bpsys;
    }

    /**
     * Systolic bands: below 90 is -1, 90-119 is 0, 120-139 is 1, 140-159 is 2, 160-179 is 3, and
     * 180 or more is 4; for example, 150 gives 2. Every int falls into one band.
     */
    private static int evalBPSYS(int sys) {
        int mBPlevel = 0;
        if (sys < 90) {
            mBPlevel = -1;
        } else if (sys < 120) {
            mBPlevel = 0;
        } else if (sys >= 120 && sys < 140) {
            mBPlevel = 1;
        } else if (sys >= 140 && sys < 160) {
            mBPlevel = 2;
        } else if (sys >= 160 && sys < 180) {
            mBPlevel = 3;

        } else if (sys >= 180) {
            mBPlevel = 4;
        }
        return mBPlevel;
    }

    /**
     * Diastolic bands: below 60 is -1, 60-79 is 0, 80-89 is 1, 90-99 is 2, 100-109 is 3, and 110
     * or more is 4; for example, 85 gives 1.
     */
    private static int evalBPDIA(int dia) {
        int mBPlevel = 0;
        if (dia < 60) {
            mBPlevel = -1;
        } else if (dia < 80) {
            mBPlevel = 0;
        } else if (dia >= 80 && dia < 90) {
            mBPlevel = 1;
        } else if (dia >= 90 && dia < 100) {
            mBPlevel = 2;
        } else if (dia >= 100 && dia < 110) {
            mBPlevel = 3;

        } else if (dia >= 110) {
            mBPlevel = 4;
        }
        return mBPlevel;
    }
}
