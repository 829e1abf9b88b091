/*
 * Parcelable value holder for a clinic entry: department, time, hospital code, an int item code
 * and the hospital name. writeToParcel writes the five fields in declaration order, and CREATOR
 * reads them back in that same order through the chaining setters. Adding or moving a field
 * therefore means changing both sides together.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门诊
 */
public class Clinic implements Parcelable {

    String department;// 科室
    String conTime;// 时间
    String hospitalCode;// 医院
    int itemCode;// 诊疗服务CODE
    String hospital;

    /**
     * No-argument constructor used by CREATOR, which then fills every field from the parcel.
     */
    public Clinic() {
    }

    public Clinic(String department, String conTime, String hospitalCode,
                  int itemCode, String hospital) {
        this.department = department;
        this.conTime = conTime;
        this.hospitalCode = hospitalCode;
        this.itemCode = itemCode;
        this.hospital = hospital;
    }

    @Override
    public int describeContents() {
        // Zero, because no special objects such as file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(department);
        parcel.writeString(conTime);
        parcel.writeString(hospitalCode);
        parcel.writeInt(itemCode);
        parcel.writeString(hospital);
    }

    /**
     * Static field that the Parcelable mechanism looks up to rebuild Clinic instances and arrays
     * of them.
     */
    public static final Creator<Clinic> CREATOR = new Creator<Clinic>() {

        @Override
        public Clinic createFromParcel(Parcel parcel) {
            // The order you read in must be the SAME as the order you wrote in
            Clinic clinic = new Clinic();
            clinic.setDepartment(parcel.readString());
            clinic.setConTime(parcel.readString());
            clinic.setHospitalCode(parcel.readString());
            // readInt must sit between the third and the last readString because itemCode was
            // written in that position; reading out of order would shift every later value.
            clinic.setItemCode(parcel.readInt());
            clinic.setHospital(parcel.readString());
            return clinic;
        }

        @Override
        public Clinic[] newArray(int size) {
            return new Clinic[size];
        }
    };

    public String getDepartment() {
        return department;
    }

    /**
     * Each setter returns this, which lets CREATOR set all fields in one chain-friendly pass.
     */
    public Clinic setDepartment(String department) {
        this.department = department;
        return this;
    }

    public String getConTime() {
        return conTime;
    }

    public Clinic setConTime(String conTime) {
        this.conTime = conTime;
        return this;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public Clinic setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
        return this;
    }

    public int getItemCode() {
        return itemCode;
    }

    public Clinic setItemCode(int itemCode) {
        this.itemCode = itemCode;
        return this;
    }

    public String getHospital() {
        return hospital;
    }

    public Clinic setHospital(String hospital) {
        this.hospital = hospital;
        return this;
    }

}
