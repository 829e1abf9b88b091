/*
 * Scales a parameter's predicted value by a factor chosen from two codes: the patient's ethnic
 * code and the parameter's own code. A second method divides a single FEV1 value by the same
 * per-ethnic factor, which reverses that scaling. Each method reads only its arguments through
 * getters and returns a new double, writing nothing back to the parameter or the patient. The two
 * methods share no state, so they can be called in any order.
 */
package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;


/**
 * Applies fixed ethnic-group coefficients to predicted zalsaren values. It has no fields, so one
 * instance can be shared between calls.
 */
public class ATSEthnicCorrection {


    /**
     * Returns the parameter's predicted value scaled for the patient's ethnic code. The result is
     * only returned; no setter is called here, so a caller that wants the corrected figure stored
     * must write it back itself. A null parameter or patient throws a NullPointerException at the
     * first getter call. If either the ethnic code or the parameter code has no case below, the
     * value comes back exactly as read.
     */
    public double ethniGroupCorrection(SpiroParameter LocalParameter, Patient localpatient) throws Exception {

        // Read once up front; every branch below changes only this local copy, which is why the
        // parameter object is left as it was.
        double predictedvalue = LocalParameter.getPredictedValue();
        // The parameter code selects the inner case. Codes absent from every inner switch fall
        // through without change, among them 6 to 9, 16, 29 to 32, 34, anything above 37, and zero
        // or negatives.
        final int idpredictedCode = LocalParameter.getCODE();


        // The ethnic code selects the outer case. Only 4, 5, 6, 7, 8, 9, 12 and 15 have branches;
        // any other ethnic code, including 0 or a negative one, leaves the predicted value
        // untouched.
        final int idEthnicCorrection = localpatient.getEthnicCode();


        // Scale the predicted value by the ethnic group coefficient for the parameter

        switch (idEthnicCorrection) {
            // Ethnic code 4 uses factor 0.89. Worked example: a predicted 4.00 for parameter code
            // 1 becomes 4.00 * 0.89 = 3.56, while parameter code 3 stays 4.00. Every ethnic group
            // scales the same thirteen codes: 1, 2, 11, 12, 17, 18, 23 to 28 and 33.
            case 4:
                // The inner switch lists two kinds of code: those multiplied by the group factor
                // and those multiplied by 1. Multiplying a double by 1 returns it bit for bit, so
                // the second kind behaves exactly like a code that is not listed at all.
                switch (idpredictedCode) {
                    // Codes 1 and 2 are the first scaled pair; in this group a predicted 2.00
                    // becomes 1.78.
                    case 1:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    // Codes 3, 4 and 5 keep factor 1 in every group, so for them this method
                    // always returns the value as read.
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    // Code 10 follows directly after 5 because codes 6 to 9 have no case here or
                    // in any other group.
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    // Codes 11 and 12 are scaled by the group factor; codes 13 to 15 below are
                    // not.
                    case 11:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    // Code 16 has no case; codes 17 and 18 are scaled.
                    case 17:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    // Codes 19 to 22 all keep factor 1.
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    // Codes 23 to 28 form the longest scaled run, six consecutive codes, each
                    // multiplied by the same group factor.
                    case 23:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.89;
                        break;
                    // Code 33 is scaled even though the codes around it, 29 to 32 and 34, have no
                    // case and pass through unscaled.
                    case 33:
                        predictedvalue = predictedvalue * 0.89;
                        break;

                    // Codes 35 to 37 close each group's table at factor 1.
                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                // This break ends the ethnic case. The inner break only leaves the inner switch,
                // so without this one control would fall into case 5 and scale a second time, e.g.
                // 4.00 * 0.89 * 0.9 = 3.204 for code 1.
                break;

            // Ethnic code 5 uses factor 0.9 on the same thirteen codes; a predicted 4.00 for code
            // 11 becomes 3.60. Groups 6, 8 and 9 hold identical tables, but each is a separate
            // copy, so changing a factor here leaves them as they are and each must be edited on
            // its own.
            case 5:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.9;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                // Each group ends in a break for the same reason as group 4; removing one would
                // let the next group's factor apply on top of this one.
                break;

            // Ethnic code 6 uses the same factor, 0.9, and the same code list as groups 5, 8 and
            // 9; a predicted 2.50 for code 17 gives 2.25.
            case 6:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.9;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                break;

            // Ethnic code 7 applies 0.87, the second smallest factor after group 12's. A predicted
            // 4.00 for code 23 becomes 3.48, while code 35 stays 4.00.
            case 7:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.87;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.87;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                break;

            // Ethnic code 8 uses factor 0.9 with the same table as group 5; a predicted 3.00 for
            // code 33 becomes 2.70.
            case 8:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.9;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                break;

            // Ethnic code 9 again uses 0.9: code 28 at 5.00 becomes 4.50, while code 22 at 5.00 is
            // unchanged.
            case 9:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.9;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.9;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                break;

            // Ethnic code 12 has the strongest reduction, 0.85: a predicted 4.00 for code 2
            // becomes 3.40, a 15 percent cut against 10 percent in the 0.9 groups. Ethnic codes
            // 10, 11, 13 and 14 have no case, so they reach the return unchanged.
            case 12:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.85;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.85;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                break;

            // Ethnic code 15, the last branch, uses 0.88: a predicted 4.00 for code 24 becomes
            // 3.52. Ethnic codes above 15 have no branch and leave the value unchanged.
            case 15:
                switch (idpredictedCode) {
                    case 1:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 2:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 3:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 4:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 5:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 10:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 11:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 12:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 13:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 14:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 15:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 17:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 18:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 19:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 20:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 21:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 22:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 23:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 24:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 25:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 26:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 27:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 28:
                        predictedvalue = predictedvalue * 0.88;
                        break;
                    case 33:
                        predictedvalue = predictedvalue * 0.88;
                        break;

                    case 35:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 36:
                        predictedvalue = predictedvalue * 1;
                        break;
                    case 37:
                        predictedvalue = predictedvalue * 1;
                        break;
                }
                // The outer switch has no default, so every unmatched ethnic code passes straight
                // through to the return.
                break;
        }

        // Returns the possibly scaled copy. Every factor lies between 0.85 and 1, so the result is
        // never larger in magnitude than the input. A zero, NaN or infinite input stays zero, NaN
        // or infinite.
        return predictedvalue;
    }

    /**
     * Divides an FEV1 value by the patient's ethnic factor, the reverse of the multiplication in
     * ethniGroupCorrection. For example, a prediction of 4.00 scaled to 3.56 for group 4 comes
     * back to about 4.00 when divided by 0.89; floating-point rounding can leave a tiny
     * difference. No parameter code is consulted, so the factor applies even where
     * ethniGroupCorrection would use 1. Nothing checks the sign or range of FEV1.
     */
    public double ethniGroupCorrectionELA(double FEV1, Patient localpatient) throws Exception {

        // The same ethnic code lookup as in ethniGroupCorrection; a null patient throws a
        // NullPointerException here.
        final int idEthnicCorrection = localpatient.getEthnicCode();



        // Starts as the input so that an unmatched ethnic code returns FEV1 unchanged, with no
        // default branch needed.
        double corrFEV1 = FEV1;

        // E1 = ethnic coefficient; FEV1 is divided by it
        double E1 = 1;

        // Coefficients by ethnic code are: 4 is 0.89; 5, 6, 8 and 9 are 0.9; 7 is 0.87; 12 is
        // 0.85; 15 is 0.88. Every divisor is below 1, so the result is always larger in magnitude
        // than FEV1. No divisor is zero, so a finite FEV1 stays finite.
        switch (idEthnicCorrection) {
            // Worked example for code 4: FEV1 3.00 / 0.89 gives about 3.371.
            case 4:
                E1 = 0.89;
                corrFEV1 = corrFEV1 / E1;
                break;
            // Codes 5, 6, 8 and 9 repeat the same two statements with 0.9; an FEV1 of 2.70 gives
            // about 3.00.
            case 5:
                E1 = 0.9;
                corrFEV1 = corrFEV1 / E1;
                break;
            case 6:
                E1 = 0.9;
                corrFEV1 = corrFEV1 / E1;
                break;
            // Code 7: FEV1 3.00 / 0.87 gives about 3.448.
            case 7:
                E1 = 0.87;
                corrFEV1 = corrFEV1 / E1;
                break;
            case 8:
                E1 = 0.9;
                corrFEV1 = corrFEV1 / E1;
                break;
            case 9:
                E1 = 0.9;
                corrFEV1 = corrFEV1 / E1;
                break;
            // Code 12 has the smallest divisor and so the largest increase: FEV1 3.40 / 0.85 gives
            // 4.00, about 17.6 percent above the input.
            case 12:
                E1 = 0.85;
                corrFEV1 = corrFEV1 / E1;
                break;
            // Code 15: FEV1 3.52 / 0.88 gives 4.00. E1 is a local, so it is reset to 1 on every
            // call and carries nothing over between calls.
            case 15:
                E1 = 0.88;
                corrFEV1 = corrFEV1 / E1;
                break;
        }

        // Returns the divided figure; nothing is stored on the patient.
        return corrFEV1;

    }

}
