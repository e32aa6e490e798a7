package com.talnoza.app.bean;

/**
 * One day's device readings; a reading not taken is null.
 */
public class EquipmentDetectResult {

	/** blood pressure, mmHg (0 when not taken: the stage pages show it as low-high) */
	private Integer low = 0;
	private Integer high = 0;
	/** blood oxygen saturation, % */
	private Integer saturation;
	/** mmol/L */
	private Float bloodSugar;
	/** fetus heart rate, beats per minute */
	private Integer rate;
	/** ear temperature, °C */
	private Float temperature;
	/** kg */
	private Float weight;
	/** belly size, cm */
	private Float abCircumference;

	public Integer getLow() {
		return low;
	}
	public void setLow(Integer low) {
		this.low = low;
	}
	public Integer getHigh() {
		return high;
	}
	public void setHigh(Integer high) {
		this.high = high;
	}
	public Integer getSaturation() {
		return saturation;
	}
	public void setSaturation(Integer saturation) {
		this.saturation = saturation;
	}
	public Float getBloodSugar() {
		return bloodSugar;
	}
	public void setBloodSugar(Float bloodSugar) {
		this.bloodSugar = bloodSugar;
	}
	public Integer getRate() {
		return rate;
	}
	public void setRate(Integer rate) {
		this.rate = rate;
	}
	public Float getTemperature() {
		return temperature;
	}
	public void setTemperature(Float temperature) {
		this.temperature = temperature;
	}
	public Float getWeight() {
		return weight;
	}
	public void setWeight(Float weight) {
		this.weight = weight;
	}
	public Float getAbCircumference() {
		return abCircumference;
	}
	public void setAbCircumference(Float abCircumference) {
		this.abCircumference = abCircumference;
	}
}
