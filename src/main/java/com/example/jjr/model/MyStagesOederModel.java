/*
 * Holds one installment order's fields as strings. The parser fills them from differently named
 * JSON keys, for example id from "order_id".
 */
package com.example.jjr.model;

public class MyStagesOederModel {
	public String monthlyrepayment;
	public String updatetime;
	public String totalloan;
	public String jiedanID;
	public String status;
	public String refuse;
	public String manager;
	public String managerphone;
	public String managerphoto;
	public String id;
	public String ordernumber;
	public String rentmonths;
	public String havedTime;
}
