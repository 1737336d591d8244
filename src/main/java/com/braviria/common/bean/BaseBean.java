package com.braviria.common.bean;

/**
 * The server's plain answer: {"status": bool, "message": string}.
 */
public class BaseBean {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
