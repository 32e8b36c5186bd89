/*
 * Registration body; AutoLogin is sent as a String, not a boolean.
 */
package com.pelvelin.minjian.message.request;

/**
 * 注册接口提交数据
 */
public class RegisterRequest {

    public String Phone;
    public String Password;
    public String VerifyCode;
    public String OS;
    public String AutoLogin;
    public String Version;
}
