/*
 * Turns a JSON response whose "datalist" is an array of installment orders into MyStagesOederModel
 * objects. Each entry's JSON keys are copied into model fields that are often named differently.
 */
package com.example.jjr.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStagesOrderParser {

	public static List<MyStagesOederModel> getStagesListModelBYParseJson(
			String json) throws JSONException {
		List<MyStagesOederModel> modelArrayList = null;
		try {
			JSONObject resultsObject = new JSONObject(json);
			// A missing key, a non-array datalist or any entry lacking one of the thirteen keys
			// throws JSONException. That exception is caught and the method returns null.
			JSONArray datalistObject = resultsObject.getJSONArray("datalist");
			if (!resultsObject.getString("datalist").equals("null")) {
				System.out.println(datalistObject.length());
				modelArrayList = new ArrayList<MyStagesOederModel>();

				for (int i = 0; i < datalistObject.length(); i++) {
					JSONObject tempJsonObject = datalistObject.getJSONObject(i);
					MyStagesOederModel model = new MyStagesOederModel();
					// Field names do not follow the JSON keys, so a key rename on either side must
					// be matched here. For example, ordernumber comes from order_num and jiedanID
					// from jiedan_uid.
					model.id = tempJsonObject.getString("order_id");
					model.havedTime = tempJsonObject.getString("havedtime");
					model.manager = tempJsonObject.getString("manager");
					model.managerphone = tempJsonObject
							.getString("managerphone");
					model.managerphoto = tempJsonObject
							.getString("managerphoto");
					model.monthlyrepayment = tempJsonObject.getString("yuehk");
					model.ordernumber = tempJsonObject.getString("order_num");
					model.rentmonths = tempJsonObject.getString("zuqi");
					model.status = tempJsonObject.getString("status");
					model.totalloan = tempJsonObject.getString("jkjiner");
					model.jiedanID = tempJsonObject.getString("jiedan_uid");
					model.updatetime = tempJsonObject.getString("updatetime");
					model.refuse = tempJsonObject.getString("refuse");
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
