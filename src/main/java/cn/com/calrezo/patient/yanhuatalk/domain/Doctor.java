/*
 * Holds one doctor's profile as a fixed value: the constructor sets every field once, and the
 * class has no setters.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

/**
 * 医生资料（医生详情、聊天设置）：dossierAdmin 为 1 时医生可管理患者的健康档案。
 */
public class Doctor {
    private String huanxinId;
    private String name;
    private String gender;
    private String birthday;
    private String avatar;
    private String hospital;
    private String department;
    private String title;
    private String address;
    private String introduce;
    private String heleNum;
    private int dossierAdmin;

    /**
     * Ten of the twelve parameters are Strings taken by position, so swapped arguments still
     * compile and land in the wrong fields.
     */
    public Doctor(String huanxinId, String name, String gender, String birthday, String avatar, String hospital,
                  String department, String title, String address, String introduce, String heleNum, int dossierAdmin) {
        this.huanxinId = huanxinId;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.avatar = avatar;
        this.hospital = hospital;
        this.department = department;
        this.title = title;
        this.address = address;
        this.introduce = introduce;
        this.heleNum = heleNum;
        this.dossierAdmin = dossierAdmin;
    }

    /**
     * Spelled getHuanxinID with a capital D, unlike getHuanxinId on HeleUser and MyDoctor.
     */
    public String getHuanxinID() {
        return huanxinId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getHeleNum() {
        return heleNum;
    }

    public int getDossierAdmin() {
        return dossierAdmin;
    }
}
