package cn.com.calrezo.patient.yanhuatalk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the spirometry result services (history page and chart): status (200, or 0 after a
 * delete), state (1 when the chart request was refused), the number of results the user has, and the
 * results.
 */
public class SmartBean {
	private int status;

	private int state;

	private String msg;

	private int recordsTotal;

	private List<SmartBeanList> data = new ArrayList<>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRecordsTotal() {
		return recordsTotal;
	}

	public void setRecordsTotal(int recordsTotal) {
		this.recordsTotal = recordsTotal;
	}

	public List<SmartBeanList> getData() {
		return data;
	}

	public void setData(List<SmartBeanList> data) {
		this.data = data;
	}
}
