/*
 * Serializable bean holding one transfer record as plain fields, each reached through its own
 * setter and getter. Most getters return exactly what was stored, but three substitute values.
 * getReferralType gives 1 when unset, getTransferType gives "" when unset, and getUserName falls
 * back to raiseDoctorName when userName is null. The fallback is evaluated at read time, so the
 * order in which setUserName and setRaiseDoctorName are called does not change the result. The
 * date-like fields are primitive longs and read as 0 until set, while the Integer and String
 * fields read as null apart from the defaults above.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import java.io.Serializable;

public class TransferData implements Serializable {

    /**
     * These stay null until set. Only referralType has a default in its getter.
     */
    private Integer id, raiseDoctorId, hasHandled, referralType;
    private String userCode, userName, diagnose, transferType, handleDoctorName, handleRemark, handleTime, raiseDoctorName,
            transferReason, meetDoctorName, meetDept, meetAim, meetCommunityName;
    /**
     * Primitive fields default to 0, so an unset date cannot be told apart from a stored 0.
     */
    private long createdAt, updatedAt, transferEndDate, transferStartDate, meetDate;

    public void setRaiseDoctorName(String raiseDoctorName) {
        this.raiseDoctorName = raiseDoctorName;
    }

    public String getRaiseDoctorName() {
        return raiseDoctorName;
    }

    public void setHasHandled(Integer hasHandled) {
        this.hasHandled = hasHandled;
    }

    public Integer getHasHandled() {
        return hasHandled;
    }

    public void setMeetCommunityName(String meetCommunityName) {
        this.meetCommunityName = meetCommunityName;
    }

    public String getMeetCommunityName() {
        return meetCommunityName;
    }

    public void setMeetDept(String meetDept) {
        this.meetDept = meetDept;
    }

    public void setMeetAim(String meetAim) {
        this.meetAim = meetAim;
    }

    public void setMeetDoctorName(String meetDoctorName) {
        this.meetDoctorName = meetDoctorName;
    }

    public String getMeetDept() {
        return meetDept;
    }

    public String getMeetAim() {
        return meetAim;
    }

    public String getMeetDoctorName() {
        return meetDoctorName;
    }

    public void setMeetDate(long meetDate) {
        this.meetDate = meetDate;
    }

    public long getMeetDate() {
        return meetDate;
    }

    public void setTransferReason(String transferReason) {
        this.transferReason = transferReason;
    }

    public String getTransferReason() {
        return transferReason;
    }

    public void setTransferStartDate(long transferStartDate) {
        this.transferStartDate = transferStartDate;
    }

    public void setTransferEndDate(long transferEndDate) {
        this.transferEndDate = transferEndDate;
    }

    public long getTransferStartDate() {
        return transferStartDate;
    }

    public long getTransferEndDate() {
        return transferEndDate;
    }

    public void setReferralType(Integer referralType) {
        this.referralType = referralType;
    }

    public Integer getReferralType() {
        // An unset referralType reads as 1, and a stored 2 reads as 2. Callers never see null
        // here.
        return referralType == null ? 1 : referralType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRaiseDoctorId(Integer raiseDoctorId) {
        this.raiseDoctorId = raiseDoctorId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public void setHandleDoctorName(String handleDoctorName) {
        this.handleDoctorName = handleDoctorName;
    }

    public void setHandleRemark(String handleRemark) {
        this.handleRemark = handleRemark;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public Integer getId() {
        return id;
    }

    public Integer getRaiseDoctorId() {
        return raiseDoctorId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        // If userName is null and raiseDoctorName is "A", this returns "A". If both are null, it
        // returns null.
        return userName == null ? raiseDoctorName : userName;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getTransferType() {
        // Returns "" for an unset value, so callers can call String methods without a null check.
        return transferType == null ? "" : transferType;
    }

    public String getHandleDoctorName() {
        return handleDoctorName;
    }

    public String getHandleRemark() {
        return handleRemark;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
