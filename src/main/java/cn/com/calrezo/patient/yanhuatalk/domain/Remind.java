/*
 * A mutable bean with a getter and a setter per field. It and its RemindNum entries are
 * Serializable, so a whole reminder, daily times included, serializes together.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒：保存在 CacheHelper 的 "RemindList" 中。type 1 用药，2 复诊，3/5-9 测量，4 其他。
 * time 对用药提醒是 "HH:mm" 列表，其他为提前天数。
 */
public class Remind implements Serializable {

    /**
     * Fixed, so that serialized reminders stay readable after a compatible change such as an added
     * field; changing a field's type still breaks reading them.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int type;
    private String name;
    private int day;
    private int number;
    /**
     * One String carries both meanings described in the class doc, so a reader checks type before
     * parsing it.
     */
    private String time;
    private String dateStart;
    private String dateEnd;
    private String content;
    /**
     * Null until setRemindNum is called, so readers check it before iterating.
     */
    private List<RemindNum> remindNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<RemindNum> getRemindNum() {
        return remindNum;
    }

    public void setRemindNum(List<RemindNum> remindNum) {
        this.remindNum = remindNum;
    }
}
