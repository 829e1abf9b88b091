package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * ERS (ECCS 1993) for adults (18 years and older), Knudson 1983 for children. Knudson 1983 has no
 * PEF equation, so children's PEF comes from Zapletal 1987.
 */
public class ERS_Knudson implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        if (CurrPatient.getAge() >= 18) {
            ReferenceEquations.store(CurrParam, ReferenceEquations.eccs1993(code, CurrPatient));
        } else {
            ReferenceEquations.store(CurrParam, code == SpiroParameter.PARAMETER_PEF
                    ? ReferenceEquations.pefFallback(CurrPatient)
                    : ReferenceEquations.knudson1983(code, CurrPatient));
        }
    }
}
