/*
 * Plain data holder for one registration order. It has twelve String fields, each with a getter
 * and setter that store and return the value unchanged. Nothing checks the values, so an unset
 * field reads as null.
 */
package com.lanmerel.patient.register;

/** One registration order as the registration server lists it (appointmentStatus "Appoint", "Register", "Cancel", ...). */
public class Order {
    private String orderId;
    private String jzhm;
    private String userName;
    private String cardNo;
    /**
     * Kept as the text received; no date type or format is enforced.
     */
    private String updatedAt;
    /**
     * The visit day and start time are two separate raw strings; nothing here parses or combines
     * them.
     */
    private String dayTime;
    private String startTime;
    private String deptName;
    private String doctorName;
    private String type;
    /**
     * Stored as raw text; nothing maps it to a constant or checks it against the listed values.
     */
    private String appointmentStatus;
    /**
     * The fee is also text, so any sum or comparison needs the caller to parse it first.
     */
    private String sumFee;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getJzhm() {
        return jzhm;
    }

    public void setJzhm(String jzhm) {
        this.jzhm = jzhm;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getSumFee() {
        return sumFee;
    }

    public void setSumFee(String sumFee) {
        this.sumFee = sumFee;
    }
}
