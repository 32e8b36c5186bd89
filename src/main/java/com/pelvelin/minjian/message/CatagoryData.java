/*
 * Category id and name; with no ignore-unknown annotation, extra JSON keys follow the mapper's own
 * setting.
 */
package com.pelvelin.minjian.message;

import java.io.Serializable;

public class CatagoryData implements Serializable {

    public int Id;
    public String Name;
}
