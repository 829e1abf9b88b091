/*
 * A mutable bean with a getter and a setter per field and no logic. DoctorListFragment fills one
 * per doctor profile from the server and hands the list to HeleUserDao. Its fields match the
 * columns of hele_user, except header, which has no column there.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

/**
 * A contact as HeleUserDao stores it in the hele_user table; role 1 is a doctor, role 2 a patient.
 */
public class HeleUser {
    /**
     * Matches hele_name, the table's key, so two users with the same value replace each other when
     * stored.
     */
    private String heleName;
    private String name;
    private String mobile;
    /**
     * The chat id; DoctorListFragment uses it to find the matching chat contact and to open the
     * doctor's detail screen.
     */
    private String huanxinId;
    /**
     * An int that stays 0 until setRole is called, and 0 is neither of the two roles the class doc
     * names.
     */
    private int role;
    /**
     * For a doctor, hospital and department come from the nested doctor object of the profile, and
     * they stay null when that object is missing.
     */
    private String hospital;
    private String department;
    /**
     * For a doctor this comes from the profile's "title" field, and it fills the tv_tech_title
     * text of the doctor row.
     */
    private String technicalTitle;
    private String avatarUrl;
    private String tel1;
    private String tel2;
    private String gender;
    private String province;
    private String city;
    private String address;
    private String birthday;
    private String marriage;
    private String culturalLevel;
    private String idNumber;
    private String header;

    public String getHeleName() {
        return heleName;
    }

    public void setHeleName(String heleName) {
        this.heleName = heleName;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTechnicalTitle() {
        return technicalTitle;
    }

    public void setTechnicalTitle(String technicalTitle) {
        this.technicalTitle = technicalTitle;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getCulturalLevel() {
        return culturalLevel;
    }

    public void setCulturalLevel(String culturalLevel) {
        this.culturalLevel = culturalLevel;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
