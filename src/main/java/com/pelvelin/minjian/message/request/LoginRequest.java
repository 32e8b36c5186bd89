/*
 * Login body with credentials plus client Version and OS strings.
 */
package com.pelvelin.minjian.message.request;

/**
 * 登录接口提交数据
 */
public class LoginRequest {

    public String UserName;
    public String Password;
    public String Version;
    public String OS;
}
