/*
 * Serializable holder for one patient's details, filled through setters and read through getters.
 * Several getters replace null: package name, package overdue and avatar give "", sex gives "未知"
 * and age gives 0. The diagnose, name, follow-up counts and transfer count getters return exactly
 * what was stored, which may be null.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.patient;

import java.io.Serializable;

/**
 * 病人详情
 */
public class PatientDetail implements Serializable {

    /**
     * The avatar field is reached only through getMemberAvatar and setMemberAvatar.
     */
    private String name, diagnose, avatar, sex, packageName, packageOverdue;
    private Integer age, transferCount, followUpTotal, followUpAlready;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public void setPackageOverdue(String packageOverdue) {
        this.packageOverdue = packageOverdue;
    }

    public String getPackageOverdue() {
        return packageOverdue == null ? "" : packageOverdue;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.avatar = memberAvatar;
    }

    public String getMemberAvatar() {
        // The getter writes "" back into the field, so after the first read the object holds ""
        // instead of null, and a later serialization keeps "".
        if (avatar == null) {
            avatar = "";
        }
        return avatar;
    }

    public void setFollowUpAlready(Integer followUpAlready) {
        this.followUpAlready = followUpAlready;
    }

    public void setFollowUpTotal(Integer followUpTotal) {
        this.followUpTotal = followUpTotal;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setTransferCount(Integer transferCount) {
        this.transferCount = transferCount;
    }

    public Integer getFollowUpAlready() {
        return followUpAlready;
    }

    public Integer getFollowUpTotal() {
        return followUpTotal;
    }

    public String getSex() {
        return sex == null ? "未知" : sex;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取年龄
     */
    public Integer getAge() {
        // Callers cannot tell an unset age from an age of 0.
        return age == null ? 0 : age;
    }

    public Integer getTransferCount() {
        return transferCount;
    }
}
