/*
 * Holds one flight's status as ten strings, written by setters and read back by matching getters,
 * with no parsing or checks.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

public class CardFlightInfo {

	/**
	 * Every field starts null, and its getter returns null until the setter has run.
	 */
	private String mFlightNo;
	private String mStatus;
	private String mStart;
	private String mArrive;
	/**
	 * Values come in plan, actual and predict pairs, each with a start and an arrive string,
	 * stored in whatever format the caller supplies.
	 */
	private String mPlanStart;
	private String mPlanArrive;
	private String mActualStart;
	private String mActualArrive;
	private String mPredictStart;
	private String mPredictArrive;

	/**
	 * Setters store the value as passed, null included, without trimming or format checks.
	 */
	public void setFlightNo(String flightNo) {
		this.mFlightNo = flightNo;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public void setStart(String start) {
		this.mStart = start;
	}

	public void setArrive(String arrive) {
		this.mArrive = arrive;
	}

	public void setPlanStart(String planStart) {
		this.mPlanStart = planStart;
	}

	public void setPlanArrive(String planArrive) {
		this.mPlanArrive = planArrive;
	}

	public void setActualStart(String actualStart) {
		this.mActualStart = actualStart;
	}

	public void setActualArrive(String actualArrive) {
		this.mActualArrive = actualArrive;
	}

	public void setPredictStart(String predictStart) {
		this.mPredictStart = predictStart;
	}

	public void setPredictArrive(String predictArrive) {
		this.mPredictArrive = predictArrive;
	}

	/**
	 * Getters return the stored string unchanged.
	 */
	public String getFlightNo() {
		return mFlightNo;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getStart() {
		return mStart;
	}

	public String getArrive() {
		return mArrive;
	}

	public String getPlanStart() {
		return mPlanStart;
	}

	public String getPlanArrive() {
		return mPlanArrive;
	}

	public String getActualStart() {
		return mActualStart;
	}

	public String getActualArrive() {
		return mActualArrive;
	}

	public String getPredictStart() {
		return mPredictStart;
	}

	public String getPredictArrive() {
		return mPredictArrive;
	}

}
