/*
 * Plain holder of a start and end date as text. DateUtils formats both from one calendar, which it
 * shifts forward between the two.
 */
package com.garralin.rescenter.base.bean;

/** A period as "yyyy-MM-dd" texts. */
public class DateRange {

	private String startTime;
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
