/*
 * Maps the registration server's schedule reply: a status code and message, plus a Data object
 * whose hospital list holds Hospital entries, each with its TreatDepartments list. Callers walk
 * data, then hospitalList, then departmentList.
 */
package com.lanmerel.patient.register;

import java.util.ArrayList;
import java.util.List;

/**
 * The hospital's schedule tree as the registration server answers it:
 * {"status":200,"data":{"hospitalList":[{"departmentList":[TreatDepartments...]}]}}.
 */
public class TreatBean {
    private int status;
    private String msg;
    /**
     * Null until set, unlike the nested lists below.
     */
    private Data data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The nested lists start empty, so a Data or Hospital built without a setter call returns
         * an empty list; the setters store whatever they get, null included.
         */
        private List<Hospital> hospitalList = new ArrayList<Hospital>();

        public List<Hospital> getHospitalList() {
            return hospitalList;
        }

        public void setHospitalList(List<Hospital> hospitalList) {
            this.hospitalList = hospitalList;
        }
    }

    public static class Hospital {
        private List<TreatDepartments> departmentList = new ArrayList<TreatDepartments>();

        public List<TreatDepartments> getDepartmentList() {
            return departmentList;
        }

        public void setDepartmentList(List<TreatDepartments> departmentList) {
            this.departmentList = departmentList;
        }
    }
}
