package com.lanmerel.patient.packageService;

import java.io.Serializable;

/** One line of a service package order: which package, its unit price and how many were bought. */
public class PackageRecordItem implements Serializable {
    private String packageId;
    private String name;
    private String price;
    private int quantity;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
