package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * ERS (ECCS 1993) for adults (18 years and older), Zapletal 1987 for children; both sets give
 * FVC, FEV1 and PEF.
 */
public class ERS_Zapletal implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        ReferenceEquations.store(CurrParam, CurrPatient.getAge() >= 18
                ? ReferenceEquations.eccs1993(code, CurrPatient)
                : ReferenceEquations.zapletal1987(code, CurrPatient));
    }
}
