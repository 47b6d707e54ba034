/*
 * Turns a JSON response whose "datalist" is an array of bank card records into BankCardModel
 * objects. It copies seven string fields from each entry under the same key names.
 */
package com.example.jjr.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardModelParser {
	public static List<BankCardModel> getCardListModelBYParseJson(String json)
			throws JSONException {
		List<BankCardModel> modelArrayList = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// A missing key, a non-array datalist or a missing field in any entry throws
			// JSONException, which is caught below. In that case the method returns null instead
			// of a partial list.
			JSONArray datalistObject = resultsObject.getJSONArray("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				System.out.println(datalistObject.length());
				modelArrayList = new ArrayList<BankCardModel>();

				for (int i = 0; i < datalistObject.length(); i++) {
					JSONObject tempJsonObject = datalistObject.getJSONObject(i);
					BankCardModel model = new BankCardModel();
					model.id = tempJsonObject.getString("id");
					model.account = tempJsonObject.getString("account");
					model.bank = tempJsonObject.getString("bank");
					model.branch = tempJsonObject.getString("branch");
					model.city = tempJsonObject.getString("city");
					model.province = tempJsonObject.getString("province");
					model.status = tempJsonObject.getString("status");
					modelArrayList.add(model);
				}
				// An empty array yields an empty list rather than null.
				return modelArrayList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return null;
	}
}
