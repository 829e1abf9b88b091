package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * Crapo 1981 for adults (18 years and older), Knudson 1983 for children. Neither set has a PEF
 * equation, so PEF comes from ECCS 1993 (adults) or Zapletal 1987 (children).
 */
public class Crapo_Knudson implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        if (code == SpiroParameter.PARAMETER_PEF) {
            ReferenceEquations.store(CurrParam, ReferenceEquations.pefFallback(CurrPatient));
        } else {
            ReferenceEquations.store(CurrParam, CurrPatient.getAge() >= 18
                    ? ReferenceEquations.crapo1981(code, CurrPatient)
                    : ReferenceEquations.knudson1983(code, CurrPatient));
        }
    }
}
