/*
 * Picks a prediction implementation from a numeric code and asks it to fill in a parameter for a
 * patient. It can also build a batch for one patient by repeating that over a fixed set of
 * parameter codes. getValue is static and keeps no state; allPredictedValuesForAuthor calls it
 * once per admitted parameter code and collects the parameters in code order.
 */
package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

public class Predicted{

    public Predicted() {
        super();
    };

    public static void getValue(final int PredictedCode, Patient CurrPatient,
            SpiroParameter CurrParam) throws Exception {

        iPredicted currentpredicted;

        // Codes 1 to 5 and 18 to 22 each create a fresh implementation and call it once. Any other
        // code hits default and leaves CurrParam as it was, without raising an error.
        switch (PredictedCode) {
            case 1:
                //HALL_KNUDSON
                currentpredicted = new Knudson();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 2:
                //ERS HALL_KNUDSON
                currentpredicted = new ERS_Knudson();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 3:
                //CRAPO_HALL_KNUDSON
                currentpredicted = new Crapo_Knudson();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 4:
                //ERS
                currentpredicted = new ERS_Zapletal();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 5:
                //BARCELLONA_ZAPLETAL
                currentpredicted = new Barcellona_Zapletal();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 18:
                //GLI_Caucasian
                currentpredicted = new GLI_Caucasian();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 19:
                //GLI_African_Descendent
                currentpredicted = new GLI_African_Descendent();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 20:
                //GLI_North_East_Asia
                currentpredicted = new GLI_North_East_Asia();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 21:
                //GLI_South_East_Asia
                currentpredicted = new GLI_South_East_Asia();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            case 22:
                //GLI_Other
                currentpredicted = new GLI_Other();
                currentpredicted.getLocalValue(CurrPatient, CurrParam);
                break;
            default:
                break;
        }
    }

    public Object[] allPredictedValuesForAuthor(int predictedCode,
            Patient currentpatient) {

        // The array holds 30 slots, but the filter below admits only 25 codes (1 to 5, 10 to 15,
        // 17 to 27, 35 to 37), so slots 25 to 29 stay null.
        Object[] zalsarenParameters = new Object[30];
        // Next free slot; it advances only when a code is admitted, so code 10, for example, lands
        // in slot 5.
        int ciclo = 0;

        for (int i = 1; i <= 37; i++) {

            if (i <= 5 || (i >= 10 && i <= 15) || (i >= 17 && i <= 27)
                    || (i >= 35 && i <= 37)) {

                SpiroParameter currParam = new SpiroParameter();
                currParam.setCODE(i);

                // A failure is only printed, and the parameter is still stored in whatever state
                // it had reached. With an unknown predicted code, the only field set here on each
                // stored parameter is CODE.
                try {
                    getValue(predictedCode, currentpatient, currParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                zalsarenParameters[ciclo] = currParam;
                ciclo++;

            }

        }

        return zalsarenParameters;

    }

}
