/*
 * Holds one balance record, with every field kept as a string from JSON.
 */
package com.example.jjr.model;

public class BalanceListModel {
	public String money;
	public String type;
	public String cash_id;
	public String addtime;
	public String account;
	public String order_id;
}
