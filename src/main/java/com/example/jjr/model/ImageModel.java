/*
 * Holds one image record, with every field kept as a string from JSON.
 */
package com.example.jjr.model;

public class ImageModel {
	public String savename;
	public String path;
	public String addtime;
	public String type;
	public String pid;
}
