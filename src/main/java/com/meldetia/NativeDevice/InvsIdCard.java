/*
 * Serializable record of one ID card read: public text fields filled by InvsUtil after decoding,
 * plus the raw photo bytes in wlt.
 */
package com.meldetia.NativeDevice;

import java.io.Serializable;

/**
 * 身份证信息：文字信息与照片数据(wlt)
 */
public class InvsIdCard implements Serializable {
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idNo;
    public String police;
    public String start;
    public String end;
    public byte[] wlt;

    public String getName() {
        return name;
    }
}
