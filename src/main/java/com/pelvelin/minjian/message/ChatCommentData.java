/*
 * Comment tied to an event through EventId, with CreateTime kept as a raw string.
 */
package com.pelvelin.minjian.message;

public class ChatCommentData {

    public int Id;
    public int EventId;
    public String Content;
    public String NickName;
    public int UserId;
    public String CreateTime;
}
