/*
 * Holds one purchasable item read from a JSON object, with every field kept as a string even where
 * the value looks numeric.
 */
package com.velritor.shenshu.bean;

import org.json.JSONObject;

public class CommoditieBean {

    public String id;
    public String expire;
    public String price;
    public String desc;
    public String count;
    public String name;
    public String prodid;
    public String available;
    public String pricecoin;



    /**
     * Overwrites all nine fields. optString turns absent keys into empty strings, so a parse
     * leaves no field null.
     */
    public void parse(JSONObject json) {
        id = json.optString("id");
        expire = json.optString("expire");
        price = json.optString("price");
        desc = json.optString("desc");
        count = json.optString("count");
        name = json.optString("name");
        prodid = json.optString("prodid");
        available = json.optString("available");
        pricecoin = json.optString("pricecoin");

    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, each labelled with its field name.
        return "CommoditieBean [id=" + id + ", expire=" + expire + ", price=" + price + ", desc=" + desc + ", count="
                + count + ", name=" + name + ", prodid=" + prodid + ", available=" + available + ", pricecoin="
                + pricecoin + "]";
    }


}
