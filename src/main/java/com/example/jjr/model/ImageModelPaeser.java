/*
 * Parses image records from a JSON response's "datalist" key into ImageModel objects. One method
 * expects an array and returns a list, and the other expects a single object and returns one
 * model. Both copy the same five string fields and return null on any JSONException.
 */
package com.example.jjr.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageModelPaeser {
	public static List<ImageModel> getImageModelBYParseJson(String json)
			throws JSONException {
		List<ImageModel> modelArrayList = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// If datalist is missing, not an array, or any entry lacks one of the five keys, the
			// resulting JSONException is caught and the method returns null.
			JSONArray datalistObject = resultsObject.getJSONArray("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				System.out.println(datalistObject.length());
				modelArrayList = new ArrayList<ImageModel>();

				for (int i = 0; i < datalistObject.length(); i++) {
					JSONObject tempJsonObject = datalistObject.getJSONObject(i);
					ImageModel model = new ImageModel();
					model.pid = tempJsonObject.getString("pid");
					model.addtime = tempJsonObject.getString("addtime");
					model.path = tempJsonObject.getString("path");
					model.savename = tempJsonObject.getString("savename");
					model.type = tempJsonObject.getString("type");
					modelArrayList.add(model);
				}
				// An empty array yields an empty list, not null.
				return modelArrayList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
	public static ImageModel getSigleImageModelBYParseJson(String json)
			throws JSONException {
		ImageModel model = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// Here datalist must be a single object; an array or JSON null there throws
			// JSONException, and the method then returns null.
			JSONObject datalistObject = resultsObject.getJSONObject("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				model = new ImageModel();
				model.pid = datalistObject.getString("pid");
				model.addtime = datalistObject.getString("addtime");
				model.path = datalistObject.getString("path");
				model.savename = datalistObject.getString("savename");
				model.type = datalistObject.getString("type");
				return model;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return null;
	}
}
