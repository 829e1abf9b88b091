package cn.com.calrezo.patient.yanhuatalk.activity.home;

/** A family member of the user: name and account (the heleNum; the chat id is "p_" + account). */
public class Family {
    private String name;
    private String account;
    private String relation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
