/*
 * Holds one doctor's profile strings (name, title, description, avatar, department code and code)
 * and the Treats sessions; being Serializable, the doctor and its sessions travel together.
 */
package com.lanmerel.patient.register;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One doctor of a department with the sessions (Treats) open for booking. */
public class TreatDoctors implements Serializable {
    private String name;
    private String title;
    private String description;
    private String avatar;
    private String departmentCode;
    private String code;
    /**
     * Starts empty, so getTreats returns a list before any setter call.
     */
    private List<Treats> treats = new ArrayList<Treats>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Treats> getTreats() {
        return treats;
    }

    public void setTreats(List<Treats> treats) {
        // Copies into a new ArrayList, so later changes to the caller's list do not reach this
        // doctor, and null becomes an empty list. getTreats returns the stored list itself, so
        // edits made through it do change this object.
        this.treats = treats == null ? new ArrayList<Treats>() : new ArrayList<Treats>(treats);
    }
}
