/*
 * One entry in a dialog list: the other member, the latest message text and time, and an unread
 * flag; unknown JSON keys are skipped.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DialogData {

    public int Id;
    public int UserId;
    public String MemberName;
    public int MemberId;
    public String LastMessageBody;
    public String LastMessageTime;
    public int DialogId;
    /**
     * Stays false when the key is absent.
     */
    public boolean Unread;
}
