/*
 * A serializable record for one breath measurement: FEV1 and PEF readings, each with its target,
 * plus an id, an int status, a user code, a source, a code and several timestamps. Every field has
 * a plain getter and setter, and values are stored exactly as given, with no parsing or checks.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

public class SmartBeanList implements Serializable {
	/**
	 * Like status, this is a primitive, so it reads 0 until a setter is called.
	 */
	private int id;

	/**
	 * The readings and their targets are kept as strings, so they must be parsed before any
	 * numeric comparison.
	 */
	private String fev1;

	private int status;

	/**
	 * The time fields are free-form strings, and no date format is enforced here.
	 */
	private String createdTime;

	private String userCode;

	private String targetFEV1;

	private String pef;

	private String targetPEF;

	private String measureTime;

	private String fromWhere;

	private String code;

	private String updatedTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setFev1(String fev1) {
		this.fev1 = fev1;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setTargetFEV1(String targetFEV1) {
		this.targetFEV1 = targetFEV1;
	}

	public void setPef(String pef) {
		this.pef = pef;
	}

	public void setTargetPEF(String targetPEF) {
		this.targetPEF = targetPEF;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public int getId() {
		return this.id;
	}

	public String getFev1() {
		return this.fev1;
	}

	public int getStatus() {
		return this.status;
	}

	public String getCreatedTime() {
		return this.createdTime;
	}

	public String getUserCode() {
		return this.userCode;
	}

	public String getTargetFEV1() {
		return this.targetFEV1;
	}

	public String getPef() {
		return this.pef;
	}

	public String getTargetPEF() {
		return this.targetPEF;
	}

	public String getMeasureTime() {
		return this.measureTime;
	}

	public String getFromWhere() {
		return this.fromWhere;
	}

	public String getCode() {
		return this.code;
	}

	public String getUpdatedTime() {
		return this.updatedTime;
	}
}
