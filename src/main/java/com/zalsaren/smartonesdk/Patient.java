package com.zalsaren.smartonesdk;

import android.util.Log;

import com.zalsaren.smartone.mirPredictedValues.Predicted;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/// <summary>
/// A Patient
/// </summary>
public class Patient {

	private String _firstName;
	private String _lastName;
	private int _gender;
	private double _height;
	private double _weight;
	private double _age;
	private int _ethnicity;
	private Date _birthdate;
	/**
	 * Percentage that scales the actual-flow target; it is clamped to 1-200 on each use, and 0 or
	 * below becomes 100.
	 */
	public int difficultyLevel;
	private double peakFlowTargetValue;
	private double fev1TargetValue;
	private double fvcPredicted;

	/**
	 * These three totals are cleared together, so a first-package call to either percentage method
	 * clears the totals of both.
	 */
	private float _totalArea; // counters used for the calculation of the percentage of Target with flow
	private float _totalAreaTarget; // counters used for the calculation of the Predicted percentage of Target with flow
	private float _totalVolumeTarget;	//counters used for the calculation of the Predicted percentage of Target with flow

	public static final int QUALITY_MESSAGE_DontEsitate = 0;				//Message 0 = "blow-out as fast as you can and don’t hesitate"
	public static final int QUALITY_MESSAGE_BlowOutFaster = 1;			//Message 1 = "make sure you blow-out faster"
	public static final int QUALITY_MESSAGE_DontStartTooEarly = 2;		//Message 2 = "don’t try to start blowing too early"
	public static final int QUALITY_MESSAGE_AvoidCoughing = 3;			//Message 3 = "avoid coughing"
	public static final int QUALITY_MESSAGE_GoodBlow = 4;					//Message 4 = "Good Blow"
	public static final int QUALITY_MESSAGE_GoodSession = 5;				//Message 5 = "Good Session"

	public final static int ETHNICITY_CAUCASIAN = 18;
	public final static int ETHNICITY_ARICAN_AMERICAN = 19;
	public final static int ETHNICITY_NORTH_EAST_ASIAN = 20;
	public final static int ETHNICITY_SOUTH_EAST_ASIAN = 21;
	public final static int ETHNICITY_OTHER = 22;
	public final static int ETHNICITY_NOT_DEFINED = 23;

	public final static int GENDER_MALE = 0;
	public final static int GENDER_FEMALE = 1;

	private float predictedArea;
	/**
	 * Every volumeStep is divided by 10 before entering an area or volume sum.
	 */
	private float STEPVALUE_NORMALIZER = 10;
	private float xPEF;
	/**
	 * Bit masks over the quality code; getQualityMessage tests mm_DROP50.
	 */
	private int mm_PEFrip = 0x0001;
	private int mm_FVCrip = 0x0002;
	private int mm_FEV1rip = 0x0004;
	private int mm_FLOW = 0x0008;
	private int mm_FET = 0x0010;
	private int mm_DROP50 = 0x0020;
	private int mm_PEFT = 0x0040;
	private int mm_VEXT = 0x0080;
	private int mm_PEFT_EARLY = 0x0100;
	private int mm_VEXT_BABY = 0x0200;
	private int mm_PLATEAU_2 = 0x0400;
	private int mm_PLATEAU = 0x0800;
	private int mm_FET3 = 0x8000;

	/**
	 * NOT_DEFINED ethnicity is looked up as Caucasian. One SpiroParameter is reused, so each
	 * predicted value is read before the next setCODE. A lookup that throws is ignored.
	 */
	public Patient(Date Birthdate, float heightCm, float weightKg, int gender, int ethnicity) {

		this._age = GetSubjectAge_Double(Birthdate, Calendar.getInstance().getTime());
		this._height = heightCm;
		this._weight = weightKg;
		this._gender = gender;
		this._birthdate = Birthdate;
		if (ethnicity == ETHNICITY_NOT_DEFINED) {
			this._ethnicity = ETHNICITY_CAUCASIAN;
		} else {
			this._ethnicity = ethnicity;
		}
		/* Get the predicted values for the current patient */
		SpiroParameter currParam = new SpiroParameter();
		currParam.setCODE(SpiroParameter.PARAMETER_FVC);

		try {
			Predicted.getValue(this._ethnicity, this, currParam);
		} catch (Exception ex) {
		}
		fvcPredicted = currParam.getPredictedValue();

		currParam.setCODE(SpiroParameter.PARAMETER_FEV1);
		try {
			Predicted.getValue(this._ethnicity, this, currParam);
		} catch (Exception ex) {
		}
		fev1TargetValue = currParam.getPredictedValue();

		currParam.setCODE(SpiroParameter.PARAMETER_PEF);
		try {
			Predicted.getValue(this._ethnicity, this, currParam);
		} catch (Exception ex) {
		}
		peakFlowTargetValue = currParam.getPredictedValue();

		// Predicted values in L and L/s become cL and cL/s, truncated; PEF 5.5 gives 550.
		predictedArea = getPredictedArea(((int) (peakFlowTargetValue * 100.0)), ((int) (fev1TargetValue * 100.0)), ((int) (fvcPredicted * 100.0)));
		// xPEF is 6% of predicted PEF and is later used as a volume; PEF 5 gives 0.3, about 30 cL.
		xPEF = (float) (0.12 * peakFlowTargetValue / 2);
		Log.d("Predicted Area", String.valueOf(predictedArea));
	}

	// Predicted PEF, in L/min
	public int getPefPredicted_Lm() {
		// L/s times 60, truncated; 5.5 L/s gives 330.
		return (int) (peakFlowTargetValue * 60);
	}

	// Predicted PEF, in L/sec
	private double getPefPredicted_Ls() {
		return peakFlowTargetValue;
	}

	// Predicted FEV1, in L
	public double getFev1Predicted_L() {
		return fev1TargetValue;
	}

	// FirstName
	private String getFirstName() {
		return this._firstName;
	}

	private void setFirstName(String value) {
		this._firstName = value;
	}

	// Birthdate
	public Date getBirthdate() {
		return this._birthdate;
	}

	// LastName
	private String getLastName() {
		return this._lastName;
	}

	private void setLastName(String value) {
		this._lastName = value;
	}

	// Ethnic Code
	public int getEthnicCode() {
		return this._ethnicity;
	}

	// Gender (GENDER_FEMALE = 1, GENDER_MALE = 0)
	public int getGender() {
		return this._gender;
	}

	// Height
	public double getHeigth() {
		return this._height;
	}

	// Weight
	public double getWeigth() {
		return this._weight;
	}

	// Age
	public double getAge() {
		return this._age;
	}

	private void setAge(double value) {
		this._age = value;
	}

	// returns % of Predicted
	public float actualPercentageOfTargetWithFlow(float flow, int volumeStep, boolean isFirstPackage) {
		if (isFirstPackage) {
			reset();
		}
		// A zero predictedArea makes the float division give Infinity or NaN rather than throw.
		float area = flow * (volumeStep / STEPVALUE_NORMALIZER);
		_totalArea += area;
		// The clamped value is written back to the public field.
		difficultyLevel = validateDifficultyValue(difficultyLevel);
		float areaPercentage = _totalArea * 100 / (predictedArea * difficultyLevel / 100);
		return areaPercentage;
	}

	// reset all the values to zero
	private void reset() {
		if (_totalArea != 0 ||
				_totalVolumeTarget != 0 ||
				_totalAreaTarget != 0) {
			_totalAreaTarget = 0;
			_totalVolumeTarget = 0;
			_totalArea = 0;
		}
	}

	int validateDifficultyValue(int value) {
		if (value <= 0)
			return (value = 100);
		else if (value > 200)
			return (value = 200);
		else
			return value;
	}

	// % of PVF for the current flow and the volumestep in relation to the predicted area
	public float predictedPercentageOfTargetWithFlow(float flow, int volumeStep, boolean isFirstPackage) {
		// Target curve in cL: the flow rises linearly to predicted PEF at xPEF_cl, then falls
		// linearly toward predicted FVC. It stays 0 at zero volume, or when xPEF_cl exceeds
		// predicted FEV1.
		double flow_pv = 0;
		if (isFirstPackage) {
			reset();
		}
		_totalVolumeTarget += (volumeStep / STEPVALUE_NORMALIZER);
		// The cast drops the fraction, so 30.9 becomes 30.
		int xPEF_cl = (int) (xPEF * 100);

		if (_totalVolumeTarget > 0 && _totalVolumeTarget <= xPEF_cl) {
			// With PEF 500 cL/s and xPEF_cl 30, a volume of 15 gives 250 cL/s.
			flow_pv = _totalVolumeTarget * (peakFlowTargetValue * 100 / xPEF_cl);
		} else {

			if (_totalVolumeTarget > xPEF_cl &&
					xPEF_cl <= fev1TargetValue * 100) {
				flow_pv = peakFlowTargetValue * 100 * ((fvcPredicted * 100 - _totalVolumeTarget) / (fvcPredicted * 100 - xPEF_cl));
			}
		}
		float area_percentage = areaPercentageForTargetFlow(flow_pv, volumeStep);
		return area_percentage;
	}

	/**
	 * Unlike the actual area, this percentage is not scaled by difficultyLevel.
	 */
	private float areaPercentageForTargetFlow(double flow_pv, int volumeStep) {
		// flow_pv is in c_l / sec // volume is in c_l, predictedArea is in c_l^2
		double area = volumeStep * flow_pv / STEPVALUE_NORMALIZER;
		_totalAreaTarget += area;
		float area_percentage = _totalAreaTarget * 100 / predictedArea;
		return area_percentage;
	}

	// Returns the age in float format.
	// E.g. per a 8 years 10 months old children the return value is 8.83
	private float GetSubjectAge_Double(Date Birthdate, Date dateto) {
		int YearCoefficient = 0;
		Date LastBirthDate = dateto;
		Calendar cal = Calendar.getInstance();
		cal.setTime(Birthdate);

		int yearBirth = cal.get(Calendar.YEAR);
		int mountBirth = cal.get(Calendar.MONTH);
		int dayBirth = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(dateto);
		int yearTO = cal.get(Calendar.YEAR);
		int mountTO = cal.get(Calendar.MONTH);
		int dayTo = cal.get(Calendar.DAY_OF_MONTH);

		double numberofyears = yearTO - yearBirth;

		if (mountBirth > mountTO) {
			numberofyears = numberofyears - 1;
			YearCoefficient = -1;
		}
		if (mountBirth == mountTO) {
			if (dayBirth > dayTo) {
				numberofyears = numberofyears - 1;
				YearCoefficient = -1;
			}
		}
		double lastBirthdayyear = yearTO + YearCoefficient;
		// Calendar months are 0-based; the string needs 1-12.
		mountBirth = mountBirth + 1;
		String strLastBirthdate = mountBirth + "-" + dayBirth + "-" + lastBirthdayyear;

		SimpleDateFormat formattazione = new SimpleDateFormat("MM-dd-yyyy");
		try {
			LastBirthDate = formattazione.parse(strLastBirthdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long differencedays = dateto.getTime() - LastBirthDate.getTime();
		// Integer division keeps whole days only.
		long residualdays = differencedays / (1000 * 60 * 60 * 24);

		boolean isLeapYear;
		double DaysOfYears;

		// Gregorian leap rule on the end year; 366 applies only from March onward.
		isLeapYear = ((yearTO % 4 == 0) && ((yearTO % 100 != 0) || (yearTO % 400 == 0)));

		if (isLeapYear) {
			if (mountTO > 1)
				DaysOfYears = 366;
			else DaysOfYears = 365;
		} else DaysOfYears = 365;

		double d = (double) residualdays / DaysOfYears + numberofyears;
		float age = (float) d;
		return age;
	}

	// predicted values multiplied by 100 (cL/s, cL)
	float getPredictedArea(int predPef_cLs, int predFev1_cL, int predFvc_cL) {
		float predFev1_Fvc_cL = (float) predFev1_cL / (float) predFvc_cL;
		float currPredArea = predFev1_cL * predPef_cLs * (1 - predFev1_Fvc_cL / 2);
		Log.d("PredictedArea", Float.toString(currPredArea));
		return currPredArea;
	}

	private int bestQualityPef;
	private int bestQualityFev1;

	/**
	 * Checks run in order and the first match wins. A best value of -1 means no reference blow. A
	 * good blow outside the variability limits becomes the new reference.
	 */
	public int getQualityMessage(Results results) {
		int quality = results.getQualityCode();			//get Quality Code
		int pef_cLs = results.getPef_cLs();				//get this pef from device
		int fev1_cL = results.getFev1_cL();				//get this fev1 from device
		int eVol_mL = results.geteVol_mL();
		int pefTime_sec = results.getPefTime_sec();
		int currMsgCode;
		int pef_variability = 60;							//max expected PEF variability between efforts

		int fev1_variability;								//max expected FEV1 variability between efforts

		// Limits are in cL, like fev1_diff.
		if(_age > 6){										// If child is older than 6 years
			fev1_variability = 150;
		}
		else{
			fev1_variability = 100;
		}

		int fev1_diff = bestQualityFev1 - fev1_cL;			//calculate difference in FEV1 between current best and current
		int pef_diff = bestQualityPef - pef_cLs;			//calculate difference in PEF between current best and current
		if(fev1_diff < 0) fev1_diff = -fev1_diff;			//change to positive
		if(pef_diff < 0) pef_diff = -pef_diff;

		// In mL for comparison with eVol. FEV1 200 cL gives 2000 mL, so 6% is 120, and the 150 mL
		// floor decides.
		int fev1_mL = fev1_cL * 10;						//Save FEV1 in mL for calculations

		/*Error Conditions*/
		{
			/*extrapolated volume too large*/
			if(_age > 6 && eVol_mL >= 150 && eVol_mL >= fev1_mL * 0.06) {
				currMsgCode = QUALITY_MESSAGE_DontEsitate;
			}
			/*extrapolated volume too large*/
			else if(_age <= 6 && eVol_mL > 80 && eVol_mL > fev1_mL * 0.15){
				currMsgCode = QUALITY_MESSAGE_DontEsitate;
			}
			/*no forced blast*/
			else if(pefTime_sec > 160) {
				currMsgCode = QUALITY_MESSAGE_BlowOutFaster;
			}
			/*backextrapolation*/
			else if(pefTime_sec < 30) {
				currMsgCode = QUALITY_MESSAGE_DontStartTooEarly;
			}
			/*cough*/
			else if((mm_DROP50 & quality) == 0) {
				// A clear DROP50 bit gives the coughing message.
				currMsgCode = QUALITY_MESSAGE_AvoidCoughing;
			}
			// Success Conditions
			else if(bestQualityPef != -1 && fev1_diff < fev1_variability && pef_diff < pef_variability)
			{
				currMsgCode = QUALITY_MESSAGE_GoodBlow;
			}
			else
			{
				currMsgCode = QUALITY_MESSAGE_GoodBlow;
				bestQualityPef = pef_cLs;
		        bestQualityFev1 = fev1_cL;
			}
		}

		// Any error clears the reference, so the next good blow starts a new one.
		if(currMsgCode != QUALITY_MESSAGE_GoodBlow && currMsgCode != QUALITY_MESSAGE_GoodSession){
			bestQualityPef = -1;								//Reset bestQualityPef upon error.
			bestQualityFev1 = -1; 								//Reset bestQualityFev1 upon error
		}
		return currMsgCode;
	}



	private static String reverseIt(String source) {
		int len = source.length();
		StringBuilder dest = new StringBuilder(len);

		for (int i = len - 1; i >= 0; i--) {
			dest.append(source.charAt(i));
		}

		return dest.toString();
	}
}
