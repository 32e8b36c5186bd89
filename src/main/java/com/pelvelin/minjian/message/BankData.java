/*
 * Bank card record that Jackson fills by exact field name, skipping unknown keys; being
 * Serializable, it can also pass through Java serialization.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BankData implements Serializable {

    public int Id;
    public String CardNumber;
    public String BankName;
    public String Name;
    /**
     * Stays false when the key is absent.
     */
    public boolean IsDefault;
}
