/*
 * Outgoing message body whose Type, Reference and Body mirror MessageData.
 */
package com.pelvelin.minjian.message.request;

public class SendRequest {

    public int Type;
    public int Reference;
    public String Body;
}
