/*
 * A mutable bean whose nested Doctor carries the doctor-specific fields. Both objects are filled
 * through setters, and doctor stays null until setDoctor is called, so a chained call like
 * getDoctor().getTitle() needs a null check first.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

/** The patient's signed doctor: name, avatar, whether already a chat contact ("NO" if not), sign end, chat id and doctor part. */
public class MyDoctor {
    private String name;
    private String avatar;
    /**
     * A String rather than a boolean, so callers compare text; the class doc names "NO" as the
     * value for a doctor who is not yet a contact.
     */
    private String isFriend;
    /**
     * Kept as text, so any comparison of dates needs it parsed first.
     */
    private String signEndTime;
    private String huanxinId;
    private Doctor doctor;

    /** The doctor part: department, title, introduction. */
    public static class Doctor {
        private String department;
        private String title;
        private String introduction;

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public String getHuanxinId() {
        return huanxinId;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}
