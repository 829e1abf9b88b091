/*
 * Serializable profile of the signed-in user: a nested MyUser plus identity, demographic, location
 * and service fields, each kept as a plain string or boolean with a getter and setter. Most
 * accessors only read or write their field. getHuanxinId lazily fills a null huanxinId from
 * DocTalkApplication's user name and keeps it, while getYHHuanxinId builds a prefixed id from that
 * user name on every call without touching the field.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;

import java.io.Serializable;

public class CurrentUser implements Serializable {
    /**
     * Nested account record kept alongside the flat fields below; nothing here copies values
     * between it and them. Serialization includes it, since MyUser is itself Serializable.
     */
    private MyUser patient;
    private String userId;   //用户id
    private String mobile;        //手机号
    private String heleNum;       //健康e账号
    private String name;        //姓名
    private String gender;      //性别
    private String marriage;    //婚姻
    private String birthday;    //生日
    /**
     * Stored independently of birthday; no code here derives one from the other.
     */
    private String age;         //年龄
    private String idNum;       //身份证
    private String treatCardId;   //诊疗卡号
    private String address;     //地址
    private String huanxinId;   //环信编号
    private String petName;     //昵称
    private String avatar;      //头像路径
    private String dossierAdmin;//经管档案数
    private String setPackage;  //包月套餐
    private String diseaseHistory;//既往病史
    private String healthCode; //健康码
    /**
     * Both flags are false until set.
     */
    private boolean hasPack;  //是否购买
    private boolean hasSign;  //是否签约

    /**
     * Location and body measurements are kept as strings, with no unit or format enforced here.
     */
    private String province;//省
    private String city;//市
    private String regional;//区域
    private String height;//身高
    private String weight;//体重

    public String getHealthCode() {
        return healthCode;
    }

    public void setHealthCode(String healthCode) {
        this.healthCode = healthCode;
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

    public String getRegional() {
        return regional;
    }

    public void setRegional(String regional) {
        this.regional = regional;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setPatient(MyUser patient) {
        this.patient = patient;
    }

    public MyUser getPatient() {
        return patient;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHeleNum(String heleNum) {
        this.heleNum = heleNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setTreatCardId(String treatCardId) {
        this.treatCardId = treatCardId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDossierAdmin(String dossierAdmin) {
        this.dossierAdmin = dossierAdmin;
    }

    public void setSetPackage(String setPackage) {
        this.setPackage = setPackage;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }

    public void setHasPack(boolean hasPack) {
        this.hasPack = hasPack;
    }

    public boolean isHasPack() {
        return hasPack;
    }

    public boolean isHasSign() {
        return hasSign;
    }

    public void setHasSign(boolean hasSign) {
        this.hasSign = hasSign;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeleNum() {
        return heleNum;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getTreatCardId() {
        return treatCardId;
    }

    public String getAddress() {
        return address;
    }

    public String getHuanxinId() {
        // When no id has been set, the application's current user name is used and cached in the
        // field, so a later change to that user name is not picked up unless setHuanxinId is
        // called again.
        if (huanxinId == null) huanxinId = DocTalkApplication.getInstance().getUserName();
        return huanxinId;
    }

    /**
     * Built fresh on each call from the application's user name with a "yh_" prefix, e.g. user
     * name "1380" gives "yh_1380"; it ignores the huanxinId field entirely.
     */
    public String getYHHuanxinId() {
        return "yh_" + DocTalkApplication.getInstance().getUserName();
    }

    public String getPetName() {
        return petName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDossierAdmin() {
        return dossierAdmin;
    }

    public String getSetPackage() {
        return setPackage;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }
}
