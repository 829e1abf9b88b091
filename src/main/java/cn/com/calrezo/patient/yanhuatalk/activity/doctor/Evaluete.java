package cn.com.calrezo.patient.yanhuatalk.activity.doctor;

/** A consultation whose doctor the patient rates: id, doctor, time, content, and the rating once given. */
public class Evaluete {
    private int id;
    private String doctorName;
    private String createdAt;
    private String content;
    private float remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getRemark() {
        return remark;
    }

    public void setRemark(float remark) {
        this.remark = remark;
    }
}
