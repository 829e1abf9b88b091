package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * Knudson 1983 for FVC and FEV1 at every age. Knudson 1983 has no PEF equation, so PEF comes
 * from ECCS 1993 (18 years and older) or Zapletal 1987 (children).
 */
public class Knudson implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        ReferenceEquations.store(CurrParam, code == SpiroParameter.PARAMETER_PEF
                ? ReferenceEquations.pefFallback(CurrPatient)
                : ReferenceEquations.knudson1983(code, CurrPatient));
    }
}
