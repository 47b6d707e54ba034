/*
 * Holds one message's text and time as strings from JSON.
 */
package com.example.jjr.model;

public class MessageModel {

	public String addtime;
	public String contents;

}
