/*
 * Holds four integer amounts, Money, Cashing, Cashed and All, each 0 if absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletResponse extends BaseResponse {
    public int Money;
    public int Cashing;
    public int Cashed;
    public int All;
}
