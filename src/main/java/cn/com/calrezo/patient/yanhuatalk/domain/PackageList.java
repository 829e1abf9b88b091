/*
 * A mutable bean with a getter and a setter per field. It is Serializable, so a package can travel
 * in an Intent extra or a Bundle.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

import java.io.Serializable;

/** A service package on sale: price (yuan), number of services, duration (months), description and three images. */
public class PackageList implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the shape of the class, and
     * adding or removing a field makes older serialized copies unreadable.
     */
    private int id;
    private String name;
    /**
     * Price, count and duration are all Strings, so arithmetic such as summing prices needs
     * parsing first; a value like "12.50" stays text.
     */
    private String price;
    private String times;
    private String duration;
    private String remark;
    private String image1;
    private String image2;
    private String image3;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }
}
