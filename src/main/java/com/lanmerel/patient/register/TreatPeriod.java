package com.lanmerel.patient.register;

import java.io.Serializable;

/** One time point of a session: its slot id (sent as "sqno"), start and end time and the places left. */
public class TreatPeriod implements Serializable {
    private String id;
    private String startTime;
    private String endTime;
    private String leaveCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLeaveCount() {
        return leaveCount;
    }

    public void setLeaveCount(String leaveCount) {
        this.leaveCount = leaveCount;
    }
}
