package com.velritor.shenshu.result;

import com.velritor.shenshu.bean.CommoditieBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumpionListResult {

	public CommoditieBean commoditie;

	public void parse(JSONObject json){

		// Only the entry whose "prodid" is "3" is read; every other commodity is skipped.
		JSONArray coms = json.optJSONArray("commodities");

		// A fresh bean each call, so it stays in its default state when no entry matches or the
		// reply has no commodities array. Several matches are all parsed into this same bean, in
		// array order.
		commoditie = new CommoditieBean();
		for (int i = 0; coms != null && i < coms.length(); i++) {
			JSONObject itemJson = coms.optJSONObject(i);

			if(itemJson.optString("prodid").equals("3")){
				commoditie.parse(itemJson);
			}

		}
	}

}
