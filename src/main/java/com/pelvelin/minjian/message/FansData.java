/*
 * Pairs a star and a user by id, each with its display name.
 */
package com.pelvelin.minjian.message;

public class FansData {


    public int StarId;
    public int Id;
    public int UserId;
    public String StarName;
    public String UserName;
}
