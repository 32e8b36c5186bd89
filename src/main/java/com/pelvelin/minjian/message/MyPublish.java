/*
 * Id with a pass flag; the lowercase isPass field maps to the JSON key isPass.
 */
package com.pelvelin.minjian.message;

public class MyPublish {

    public int Id;
   public boolean isPass;
}
