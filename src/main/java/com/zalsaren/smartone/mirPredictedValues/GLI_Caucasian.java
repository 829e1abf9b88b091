package com.zalsaren.smartone.mirPredictedValues;

import com.zalsaren.smartonesdk.Patient;
import com.zalsaren.smartonesdk.SpiroParameter;

/**
 * GLI-2012, Caucasian: FVC and FEV1 from the GLI-2012 equations. GLI-2012 has no PEF equation, so PEF
 * comes from ECCS 1993 (18 years and older) or Zapletal 1987 (children).
 */
public class GLI_Caucasian implements iPredicted {
    @Override
    public void getLocalValue(Patient CurrPatient, SpiroParameter CurrParam) throws Exception {
        int code = CurrParam.getCODE();
        ReferenceEquations.store(CurrParam, code == SpiroParameter.PARAMETER_PEF
                ? ReferenceEquations.pefFallback(CurrPatient)
                : ReferenceEquations.gli2012(code, CurrPatient, ReferenceEquations.CAUCASIAN));
    }
}
