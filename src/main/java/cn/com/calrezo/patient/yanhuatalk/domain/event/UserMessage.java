/*
 * A serializable holder of a message count that is fixed at construction and has no setter.
 */
package cn.com.calrezo.patient.yanhuatalk.domain.event;

import java.io.Serializable;

public class UserMessage implements Serializable{
    private int messageCount;

    public int getMessageCount(){return this.messageCount;}

    public UserMessage(int messageCount){
        this.messageCount = messageCount;
    }
}
