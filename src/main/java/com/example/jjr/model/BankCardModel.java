/*
 * Holds one bank card record, with every field kept as a string from JSON.
 */
package com.example.jjr.model;

public class BankCardModel {
	public String city;
	public String status;
	public String bank;
	public String branch;
	public String account;
	public String province;
	public String id;
}
