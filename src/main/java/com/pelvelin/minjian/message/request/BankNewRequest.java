/*
 * Body for adding a bank card, with BankData's fields minus Id.
 */
package com.pelvelin.minjian.message.request;

public class BankNewRequest {

    public String CardNumber;
    public String BankName;
    public String Name;
    public boolean IsDefault;
}
