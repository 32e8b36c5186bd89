/*
 * Withdrawal record: an integer Price, the bank card fields as separate strings and a numeric
 * Status kept as received.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WithdrawRecord {

    public int Id;
    public int UserId;
    public int Price;
    public String CardNumber;
    public String BankName;
    public String Name;
    public int Status;
    public String CreateTime;
}
