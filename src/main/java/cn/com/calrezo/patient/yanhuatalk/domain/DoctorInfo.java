/*
 * Plain holder for a doctor's profile, with two constructors that fill different subsets of fields
 * and no no-argument constructor, so every instance starts from one of them. The first sets user
 * name and mobile but leaves address null; the second sets address but leaves user name and mobile
 * null. Getters return fields as stored, with no defaults.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

/**
 * 健康顾问信息
 */
public class DoctorInfo {

    String hospital;// 医院
    String technicalTitle;// 职称
    String department;// 科室
    String name;// 姓名
    String userName;
    String mobile;
    String huanxinId; //环信id
    String address;
    String avatalUrl;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Mind the argument order: the avatar URL comes second, right after hospital, and user name
     * comes before name. Swapping any two of these String arguments still compiles, so a mix-up
     * only shows as wrong data.
     */
    public DoctorInfo(String hospital, String avatalUrl, String technicalTitle,
                      String department, String userName, String name, String mobile, String huanxinId) {
        this.avatalUrl = avatalUrl;
        this.hospital = hospital;
        this.technicalTitle = technicalTitle;
        this.department = department;
        this.userName = userName;
        this.name = name;
        this.mobile = mobile;
        this.huanxinId = huanxinId;
    }

    /**
     * Here the avatar URL is last with address just before it, and userName and mobile stay null.
     */
    public DoctorInfo(String hospital, String technicalTitle, String department,
                      String name, String huanxinId, String address, String avatalUrl) {
        this.hospital = hospital;
        this.technicalTitle = technicalTitle;
        this.department = department;
        this.name = name;
        this.huanxinId = huanxinId;
        this.address = address;
        this.avatalUrl = avatalUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHuanxinId() {
        return huanxinId;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getAvatalUrl() {
        return avatalUrl;
    }

    public void setAvatalUrl(String avatalUrl) {
        this.avatalUrl = avatalUrl;
    }

    public String getTechnicalTitle() {
        return technicalTitle;
    }

    public void setTechnicalTitle(String technicalTitle) {
        this.technicalTitle = technicalTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

}
