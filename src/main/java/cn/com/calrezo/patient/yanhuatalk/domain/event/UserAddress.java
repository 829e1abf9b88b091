/*
 * A serializable holder of an address count that is fixed by the constructor and can only be read
 * afterwards.
 */
package cn.com.calrezo.patient.yanhuatalk.domain.event;

import java.io.Serializable;

public class UserAddress implements Serializable{
    private int addressCount;

    public int getAddressCount(){
        return this.addressCount;
    }
    public UserAddress (int addressCount) {
        this.addressCount = addressCount;
    }
}
