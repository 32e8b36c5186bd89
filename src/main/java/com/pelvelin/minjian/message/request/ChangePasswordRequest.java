/*
 * Password reset body: phone, verification code, client OS and the new password.
 */
package com.pelvelin.minjian.message.request;

public class ChangePasswordRequest {

    public String Phone;
    public String VerifyCode;
    public String OS;
    public String NewPassword;
}
