/*
 * Serializable holder of two strings, mzhm and brlx, each with a plain getter and setter and no
 * validation.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

/**
 * 患者信息
 */
public class BrInfo implements Serializable{

    private String mzhm;//初诊病例
    private String brlx;//关系

    public void setMzhm(String mzhm) {
        this.mzhm = mzhm;
    }

    public void setBrlx(String brlx) {
        this.brlx = brlx;
    }

    public String getMzhm() {
        return mzhm;
    }

    public String getBrlx() {
        return brlx;
    }
}
