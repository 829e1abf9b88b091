/*
 * Serializable holder for one treatment schedule entry, with every scalar kept as a String and a
 * list of TreatPeriod entries in data. Each field has a plain getter and setter that store and
 * return the value as given, with no parsing or validation. Counts, flags and fees therefore stay
 * in whatever text form the caller supplied.
 */
package com.lanmerel.patient.register;

import java.io.Serializable;
import java.util.List;

public class Treats implements Serializable{
    private String treatTime;
    private String type;
    private String date;
    private String isHalt;
    private String timeSlice;
    private String startTime;
    private String endTime;
    /**
     * Counts are Strings, so callers must parse them before comparing them or doing arithmetic; a
     * null means the value was never set.
     */
    private String totalCount;
    private String leaveCount;
    private String isTimeFlag;
    /**
     * Fees are text as well, and nothing here relates fee to treatFee and otherFee.
     */
    private String fee;
    private String treatFee;
    private String otherFee;

    /**
     * setData stores the list reference it is given, so later changes made through the caller's
     * reference show up in getData; getData returns null if setData was never called.
     */
    private List<TreatPeriod> data;

    /**
     * The explicit no-argument constructor leaves every field null until the setters run.
     */
    public Treats(){}

    public void setData(List<TreatPeriod> data){
        this.data = data;
    }

    public List<TreatPeriod> getData(){
        return this.data;
    }


    public void setTreatTime(String treatTime){
        this.treatTime = treatTime;
    }
    public void setType(String type){
        this.type = type;
    }
    public void setDate(String date){
        this.date = date;
    }
    public void setIsHalt(String isHalt){
        this.isHalt = isHalt;
    }
    public void setTimeSlice(String timeSlice){
        this.timeSlice = timeSlice;
    }
    public void setStartTime(String startTime){
        this.startTime = startTime;
    }
    public void setEndTime(String endTime){
        this.endTime = endTime;
    }
    public void setTotalCount(String totalCount){
        this.totalCount = totalCount;
    }
    public void setLeaveCount(String leaveCount){
        this.leaveCount = leaveCount;
    }
    public void setIsTimeFlag(String isTimeFlag){
        this.isTimeFlag = isTimeFlag;
    }
    public void setFee(String fee){
        this.fee = fee;
    }
    public void setTreatFee(String treatFee){
        this.treatFee = treatFee;
    }
    public void setOtherFee(String otherFee){
        this.otherFee = otherFee;
    }

    public String getTreatTime(){
        return this.treatTime;
    }
    public String getType(){
        return this.type;
    }
    public String getDate(){
        return this.date;
    }
    public String getIsHalt(){
        return this.isHalt;
    }
    public String getTimeSlice(){
        return this.timeSlice;
    }
    public String getStartTime(){
        return this.startTime;
    }
    public String getEndTime(){
        return this.endTime;
    }
    public String getTotalCount(){
        return this.totalCount;
    }
    public String getLeaveCount(){
        return this.leaveCount;
    }
    public String getIsTimeFlag(){
        return this.isTimeFlag;
    }
    public String getFee(){
        return this.fee;
    }
    public String getTreatFee(){
        return this.treatFee;
    }
    public String getOtherFee(){
        return this.otherFee;
    }

}
