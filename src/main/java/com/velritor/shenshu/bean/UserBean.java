/*
 * Holds a user's profile as parsed from JSON, together with its vendor bindings and access
 * entries. parse fills the bean. save stores raw JSON under a preferences key equal to the account
 * string, and load reads that entry back and parses its nested user object. isPay scans the access
 * entries for a particular accessid.
 */
package com.velritor.shenshu.bean;

import com.velritor.shenshu.App;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {
    public String id;
    public String photo;
    public String acc;
    public int gender;
    /*
     * 星座
     */
    public String con;
    public String birthdt;
    public String birthtm;
    public int birthtz;
    public String birthla;
    public String birthlg;

    /**
     * Both start empty, so isPay and a vendor bind work before any parse.
     */
    public List<AccesseBean> accesses = new ArrayList<>();
    public List<VendorBean> vendors = new ArrayList<>();


    /**
     * Each call replaces the vendor and access lists with new ones instead of appending, so
     * parsing again never duplicates entries. con changes only when a constellation object is
     * present, and it is mapped from its sun value through SSUtils.getCon.
     */
    public void parse(JSONObject json) {
        id = json.optString("id");
        photo = json.optString("photo");
        acc = json.optString("acc");
        gender = json.optInt("gender", 0);
        birthdt = json.optString("birthdt");
        birthtm = json.optString("birthtm");
        birthtz = json.optInt("birthtz", 0);
        birthlg = json.optString("birthlg");
        birthla = json.optString("birthla");

        JSONObject constellationJson = json.optJSONObject("constellation");
        if (constellationJson != null) {
            con = SSUtils.getCon(constellationJson.optString("sun"));
        }

        vendors = new ArrayList<>();
        JSONArray vendorJSONArray = json.optJSONArray("vendors");
        if (vendorJSONArray != null) {
            for (int i = 0; i < vendorJSONArray.length(); i++) {
                VendorBean vendor = new VendorBean();
                vendor.parse(vendorJSONArray.optJSONObject(i));
                vendors.add(vendor);
            }
        }
        accesses = new ArrayList<>();
        JSONArray accessesJSONArray = json.optJSONArray("accesses");
        if (accessesJSONArray != null) {
            for (int i = 0; i < accessesJSONArray.length(); i++) {
                AccesseBean access = new AccesseBean();
                access.parse(accessesJSONArray.optJSONObject(i));
                accesses.add(access);
            }
        }
    }

    public void save(String acc, JSONObject json) {
        // The account string itself is the key, so each account's JSON is stored separately, and
        // saving again overwrites the earlier copy.
        SharedPreferencesUtil.saveStringSharedPreference(App.getContext(), acc + "", json.toString());
    }

    public void load(String acc) {
        try {
            // A missing entry gives an empty string, which JSONObject rejects with a
            // JSONException. The empty catch then leaves every field as it was.
            String str = SharedPreferencesUtil.getStringSharedPreference(App.getContext(), acc + "", "");
            JSONObject json = new JSONObject(str);
            parse(json.optJSONObject("user"));
        } catch (JSONException e) {

        }
    }

    public boolean isPay() {
        boolean isPay = false;
        for (int i = 0; i < accesses.size(); i++) {
            // Stops at the first access whose accessid is 3; an empty list gives false.
            if (accesses.get(i).accessid == 3) {
                isPay = true;
                break;
            }
        }
        return isPay;
    }

    @Override
    public String toString() {
        return "UserBean [id=" + id + ", photo=" + photo + ", acc=" + acc + ", gender=" + gender + ", con=" + con
                + ", birthdt=" + birthdt + ", birthtm=" + birthtm + ", birthtz=" + birthtz + ", birthlg=" + birthlg
                + ", birthla=" + birthla + "]";
    }

}
