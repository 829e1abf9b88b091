/*
 * Contract for a prediction method that fills a given parameter for a given patient.
 */
package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

public interface iPredicted {
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception;
}
