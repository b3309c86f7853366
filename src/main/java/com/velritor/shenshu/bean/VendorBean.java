/*
 * Holds one vendor binding read from JSON. parse fills every field except name from the key of the
 * same name, with empty-string defaults.
 */
package com.velritor.shenshu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class VendorBean implements Serializable {
    public String userid;
    public String id;
    public String vendor;
    public String openid;
    public String token;
    public String name;

    public void parse(JSONObject json) {
        userid = json.optString("userid");
        id = json.optString("id");
        openid = json.optString("openid");
        token = json.optString("token");
        vendor = json.optString("vendor");
    }
}
