/*
 * Profile update body with a nickname and a signature.
 */
package com.pelvelin.minjian.message.request;

public class SetMyInfoRequest {

    public String Nickname;
    public String Signature;
}
