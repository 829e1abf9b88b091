/*
 * Holds reference values for one spirometry measurement: lower and upper limits, a z-score and a
 * predicted value. Patient reuses one instance, setting each PARAMETER_ code in turn and reading
 * the predicted value once Predicted.getValue has run.
 */
package com.zalsaren.smartonesdk;

public class SpiroParameter extends Parameter {

	private double __LlnValue;
	private double __UlnValue;
	private double __zScoreValue;
	private double __PredictedValue;
	/**
	 * Codes naming which measurement the stored values describe; unset values stay 0.0.
	 */
	public final static int PARAMETER_FVC = 1;
	public final static int PARAMETER_FEV1 = 2;
	public final static int PARAMETER_PEF = 3;


	public double getLlnValue() {
		return this.__LlnValue;
	}

	public void setLlnValue(double value) {
		this.__LlnValue = value;
	}

	public double getUlnValue() {
		return this.__UlnValue;
	}

	public void setUlnValue(double value) {
		this.__UlnValue = value;
	}

	public double getzScoreValue() {
		return this.__zScoreValue;
	}

	public void setzScoreValue(double value) {
		this.__zScoreValue = value;
	}

	public double getPredictedValue() {
		return this.__PredictedValue;
	}

	public void setPredictedValue(double value) {
		this.__PredictedValue = value;
	}
}
