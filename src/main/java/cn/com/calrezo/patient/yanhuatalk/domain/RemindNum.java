/*
 * A Serializable bean for one daily time of a reminder, with its list of notification ids built
 * in.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒的一个每日时间：date 为 "HH:mm"，day 为间隔天数，list 为已发出的通知 id。
 */
public class RemindNum implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int day;
    /**
     * Created empty and never replaced, since there is no setter; callers add ids through getList.
     */
    private List<Integer> list = new ArrayList<Integer>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Integer> getList() {
        return list;
    }
}
