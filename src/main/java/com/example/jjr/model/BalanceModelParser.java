/*
 * Turns a JSON response whose "datalist" is an array of balance records into BalanceListModel
 * objects. It copies six string fields from each entry and logs the array length.
 */
package com.example.jjr.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceModelParser {
	public static List<BalanceListModel> getBalanceListModelBYParseJson(String json)
			throws JSONException {
		List<BalanceListModel> modelArrayList = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// A missing key, a non-array datalist or a missing field in any entry throws
			// JSONException. That exception is caught here and the method returns null.
			JSONArray datalistObject = resultsObject.getJSONArray("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				System.out.println(datalistObject.length());
				modelArrayList = new ArrayList<BalanceListModel>();

				for (int i = 0; i < datalistObject.length(); i++) {
					JSONObject tempJsonObject = datalistObject.getJSONObject(i);
					BalanceListModel model = new BalanceListModel();
					model.cash_id = tempJsonObject.getString("cash_id");
					model.account = tempJsonObject.getString("account");
					model.addtime = tempJsonObject.getString("addtime");
					model.money = tempJsonObject.getString("money");
					model.order_id = tempJsonObject.getString("order_id");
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
}
