/*
 * Gratuity payload: owner id, an integer price and a comment.
 */
package com.pelvelin.minjian.message;

public class GratuityData {


    public int OwnerId;
    public int Price;
    public String Comment;
}
