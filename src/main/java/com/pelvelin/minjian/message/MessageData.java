/*
 * One message in a dialog, keyed by DialogId; Body, Type and Reference match the fields
 * SendRequest sends, and unknown keys are skipped.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageData {

    public int Id;
    public int UserId;
    public String Body;
    public String CreateTime;
    public int DialogId;
    public int Type;
    public int Reference;
}
