package cn.com.calrezo.patient.yanhuatalk.domain;

/** A sale rule of the service packages (e.g. a discount from a total); the app shows its name. */
public class PackageSaleRule {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
