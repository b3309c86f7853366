/*
 * Holds a contact's name, birth date string and id, which prase fills from JSON with empty-string
 * defaults.
 */
package com.velritor.shenshu.bean;

import org.json.JSONObject;

public class ContactBean {
    public String name;
    public String birthdt;
    public String id;

    public void prase(JSONObject json ){
        name = json.optString("name");
        birthdt = json.optString("birthdt");
        id = json.optString("id");

    }
}
