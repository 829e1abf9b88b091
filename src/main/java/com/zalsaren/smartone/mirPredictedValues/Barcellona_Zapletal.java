package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * Barcelona (Roca et al. 1986) for adults, Zapletal 1987 for children. The Roca 1986 equations
 * (height, age and weight) are not reproduced here, as their coefficients could not be checked
 * against the publication: adults (18 years and older) use ECCS 1993 for FVC, FEV1 and PEF instead.
 */
public class Barcellona_Zapletal implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        ReferenceEquations.store(CurrParam, CurrPatient.getAge() >= 18
                ? ReferenceEquations.eccs1993(code, CurrPatient)
                : ReferenceEquations.zapletal1987(code, CurrPatient));
    }
}
