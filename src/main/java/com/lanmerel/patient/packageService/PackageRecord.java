/*
 * Holds one purchased service package order as plain fields with getters and setters, and is
 * Serializable so it can travel in an Intent extra or a Bundle. Amounts are kept as doubles, while
 * total and createdAt stay strings as received. The only derived value is getActuallyPaid, which
 * falls back to orginalPrice when actuallyPaid is zero. orderItem holds the order's line items.
 */
package com.lanmerel.patient.packageService;

import java.io.Serializable;
import java.util.List;

/***
 * 已购服务包
 */
public class PackageRecord implements Serializable {

    private String salesName; // 销售
    private String buyerName; // 购买者
    private String fromWhere; // 来源
    private Integer id;
    private String orderNo;
    private String remark; // 备注
    /**
     * Two doubles in one declaration, and the 实付 note belongs to actuallyPaid. Both are 0.0 until
     * set, which getActuallyPaid treats as no paid amount.
     */
    private double actuallyPaid, orginalPrice; // 实付
    private double amountPayable; // 应付
    private String pay;
    private String invoice; // 是否开具发票
    private String createdAt; // 创建时间
    /**
     * Unlike the double amounts, this is a string, so it is returned exactly as set with no
     * parsing.
     */
    private String total; // 购买服务包耗费总额
    private String payNo;

    public void setAmountPayable(double amountPayable) {
        this.amountPayable = amountPayable;
    }

    public double getAmountPayable() {
        return amountPayable;
    }

    public void setOrginalPrice(double orginalPrice) {
        this.orginalPrice = orginalPrice;
    }

    public double getOrginalPrice() {
        return orginalPrice;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Declared among the methods. It stays null until set, and getOrderItem returns this same
     * list, not a copy.
     */
    private List<PackageRecordItem> orderItem; // 服务包订单详情

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setActuallyPaid(double actuallyPaid) {
        this.actuallyPaid = actuallyPaid;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setOrderItem(List<PackageRecordItem> orderItem) {
        this.orderItem = orderItem;
    }

    public Integer getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * An actuallyPaid of exactly 0.0 returns orginalPrice instead. For example, actuallyPaid 0.0
     * with orginalPrice 99.0 gives 99.0, while 0.01 is returned as 0.01. A real zero payment
     * therefore reads as the original price.
     */
    public double getActuallyPaid() {
        return actuallyPaid == 0.00 ? orginalPrice : actuallyPaid;
    }

    public String getPay() {
        return pay;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getSalesName() {
        return salesName;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public String getPayNo() {
        return payNo;
    }

    public List<PackageRecordItem> getOrderItem() {
        return orderItem;
    }

}
