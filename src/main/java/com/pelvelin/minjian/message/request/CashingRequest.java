/*
 * Withdraw body naming a bank card by id and an integer amount.
 */
package com.pelvelin.minjian.message.request;

public class CashingRequest {

	public int BankCardId;
	public int Price;
}
