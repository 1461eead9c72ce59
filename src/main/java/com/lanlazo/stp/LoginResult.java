package com.lanlazo.stp;

/**
 * 登录结果：返回码(0为成功)和消息。
 */
public class LoginResult {

    private final int code;
    private final String message;

    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoginResult[code=" + code + ",message=" + message + "]";
    }
}
