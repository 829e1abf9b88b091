// Stand-in for the Easemob chat SDK's com.easemob.exceptions.EaseMobException: the failure of a chat call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
