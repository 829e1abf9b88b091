/*
 * Holds a department's id, name and TreatDoctors list; being Serializable, the whole department
 * can be passed along with its doctors.
 */
package com.lanmerel.patient.register;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One department of the hospital with its doctors. */
public class TreatDepartments implements Serializable {
    private String id;
    private String name;
    private List<TreatDoctors> doctorList = new ArrayList<TreatDoctors>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TreatDoctors> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(List<TreatDoctors> doctorList) {
        // A null list is replaced by an empty one, so getDoctorList stays non-null when set
        // through here; a non-null list is kept, not copied.
        this.doctorList = doctorList == null ? new ArrayList<TreatDoctors>() : doctorList;
    }
}
