package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

/**
 * An item of the interaction platform: type 1 a service to rate (isEvaluation 1 once rated), any
 * other type an activity to sign up for (signUp 1 once signed up).
 */
public class Interact implements Serializable {
    private int id;
    private int status;
    private int type;
    private String title;
    private String content;
    private String address;
    private String time;
    private int signUp;
    private int isEvaluation;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }

    public int getSignUp() {
        return signUp;
    }

    public int getIsEvaluation() {
        return isEvaluation;
    }
}
