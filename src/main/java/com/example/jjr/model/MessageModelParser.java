/*
 * Turns a JSON response whose "datalist" is an array of messages into MessageModel objects,
 * copying each entry's contents and addtime.
 */
package com.example.jjr.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageModelParser {
	public static List<MessageModel> getMessageModelBYParseJson(String json)
			throws JSONException {
		List<MessageModel> modelArrayList = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// A missing key, a non-array datalist or an entry without either field throws
			// JSONException. That exception is caught and null is returned; an empty array gives
			// an empty list.
			JSONArray datalistObject = resultsObject.getJSONArray("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				System.out.println(datalistObject.length());
				modelArrayList = new ArrayList<MessageModel>();

				for (int i = 0; i < datalistObject.length(); i++) {
					JSONObject tempJsonObject = datalistObject.getJSONObject(i);
					MessageModel model = new MessageModel();
					model.contents = tempJsonObject.getString("contents");
					model.addtime = tempJsonObject.getString("addtime");					
					
					modelArrayList.add(model);
				}
				return modelArrayList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return null;
	}
}
