package com.zalsaren.smartonesdk;

/**
 * The results of one blow, as the results frame (0xD1) carries them: PEF in cL/s, FEV1 in cL, the
 * quality bit mask, the extrapolated volume in mL and the time to PEF.
 */
public class Results {
    private final int pef_cLs;
    private final int fev1_cL;
    private final int qualityCode;
    private final int eVol_mL;
    private final int pefTime;

    public Results(int pef, int fev1, int quality, int eVol, int pefTime) {
        this.pef_cLs = pef;
        this.fev1_cL = fev1;
        this.qualityCode = quality;
        this.eVol_mL = eVol;
        this.pefTime = pefTime;
    }

    public int getPef_cLs() {
        return pef_cLs;
    }

    public int getFev1_cL() {
        return fev1_cL;
    }

    public int getQualityCode() {
        return qualityCode;
    }

    public int geteVol_mL() {
        return eVol_mL;
    }

    public int getPefTime_sec() {
        return pefTime;
    }
}
