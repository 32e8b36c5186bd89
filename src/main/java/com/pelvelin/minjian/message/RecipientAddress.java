/*
 * Saved delivery address with recipient and contact, Serializable for Java serialization;
 * IsDefault is false when the key is absent.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecipientAddress implements Serializable {

    public int Id;
    public String Recipient;
    public String Contact;
    public String Address;
    public boolean IsDefault;
}
