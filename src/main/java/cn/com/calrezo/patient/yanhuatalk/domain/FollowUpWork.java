/*
 * Serializable record of one follow-up task: member, doctor, disease, timing strings, an int id
 * and an array of diagnoses, each exposed through a getter and setter. Only getDiagnose does any
 * work beyond reading its field.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

public class FollowUpWork implements Serializable{

    String memberName;
    String memberAvatar;
    String memberId;
    String executeTime;
    String disease;
    String doctorName;
    String[] diagnose;
    String createdAt;
    String heleNum;
    int id;

    public void setDiagnose(String[] diagnose) {
        this.diagnose = diagnose;
    }

    /**
     * Replaces a null array with a new empty one and stores it, so callers can loop over the array
     * or read its length without a null check. A non-null array is returned as is, so changes made
     * to it show up in this object.
     */
    public String[] getDiagnose() {
        if (diagnose == null) {
            diagnose = new String[]{};
        }
        return diagnose;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDisease() {
        return disease;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public String getHeleNum() {
        return heleNum;
    }

    public void setHeleNum(String heleNum) {
        this.heleNum = heleNum;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }
}
