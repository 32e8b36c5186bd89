/*
 * Holds a user's counts and follow flag; each int count reads 0 and IsFollow false when the JSON
 * omits it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyChatInfo extends BaseResponse {
    public int Id;
    public String UserName;
    public String NickName;
    public int FollowCount;
    public int FansCount;
    public int PublicEventCount;
    public int EventCount;
    public boolean IsFollow;
}
