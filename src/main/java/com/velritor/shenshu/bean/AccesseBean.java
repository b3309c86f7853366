/*
 * Holds one access entry read from JSON; absent string keys become empty strings, and an absent
 * accessid becomes -1.
 */
package com.velritor.shenshu.bean;

import org.json.JSONObject;

public class AccesseBean {
    public String endtime;
    public int accessid;
    public String userid;
    public String id;

    public void parse(JSONObject json) {
        userid = json.optString("userid");
        endtime = json.optString("endtime");
        id = json.optString("id");
        accessid = json.optInt("accessid", -1);
    }
}
