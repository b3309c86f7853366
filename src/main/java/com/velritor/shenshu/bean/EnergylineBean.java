/*
 * Holds one Energyline record read from JSON, with three miss entries, each paired with a document
 * string.
 */
package com.velritor.shenshu.bean;

import org.json.JSONObject;

public class EnergylineBean {
    public int id;
    public String title;
    public String description;
    public String miss1;
    public String miss2;
    public String miss3;
    public String miss1Doc;
    public String miss2Doc;
    public String miss3Doc;

    public void parse(JSONObject json) {
        id = json.optInt("id", 0);
        title = json.optString("title", "");
        description = json.optString("description", "");
        miss1 = json.optString("miss1", "");
        miss2 = json.optString("miss2", "");
        miss3 = json.optString("miss3", "");
        // The Doc fields read snake_case keys such as miss1_doc. Absent keys fall back to empty
        // strings, and an absent id falls back to 0.
        miss1Doc = json.optString("miss1_doc", "");
        miss2Doc = json.optString("miss2_doc", "");
        miss3Doc = json.optString("miss3_doc", "");
    }
}
