package com.velritor.shenshu.result;

import com.velritor.shenshu.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsResult {
	
	public List<ContactBean> contacts;
	
	public void parse(JSONObject json){
		
		// The list is replaced on every call, so contacts from an earlier parse are dropped.
		contacts = new ArrayList<ContactBean>();
		
		JSONArray contactArray = json.optJSONArray("contacts");
		// One bean per array entry, in the same order as the JSON; no array leaves the list empty.
		for(int i = 0 ; contactArray != null && i < contactArray.length() ; i++){
			ContactBean bean = new ContactBean();
			JSONObject contactJson = contactArray.optJSONObject(i);
			
			bean.prase(contactJson);
			
			contacts.add(bean);
		}
	}
	

}
