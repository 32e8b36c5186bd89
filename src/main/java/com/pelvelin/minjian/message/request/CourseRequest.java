/*
 * Body for a course referenced by CourseId, carrying personal details; Gender is an int code.
 */
package com.pelvelin.minjian.message.request;

public class CourseRequest {

    public int CourseId;
    public String Name;
    public int Gender;
    public int Age;
    public String Message;
    public boolean HasBasic;
    public String Phone;
    public String Address;
}
