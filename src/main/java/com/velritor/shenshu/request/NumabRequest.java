/*
 * Static helpers each build a RequestParams with one named value and hand it, with the listener,
 * to RequestManager.post against a numerology endpoint. Results reach the caller only through that
 * listener, since every method returns void. getLifePathNum and getZodiacNum first rewrite
 * compound labels such as "11/2" into single codes. The other methods forward the caller's string
 * unchanged. No fields are kept between calls, so the methods can be called in any order.
 */
package com.velritor.shenshu.request;

import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.volleymanager.RequestManager;
import com.velritor.shenshu.volleymanager.RequestParams;

public class NumabRequest {

    /**
     * id	string	要求计算的id
     * @param listener
     */
    public static void get(String id,RequestListener listener){
        // The id goes out unchanged under the key "id". Each method here passes the same endpoint
        // URL as both the first and the second argument of post.
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/numab/get.do","https://api.numerology.example/numerology/numab/get.do",params,listener);
    }

    /**
     * 生命之路数:
     * 1-9 对照 1-9
     *
     * Master Number:
     * 11/2 对照 10
     * 22/4 对照 11
     * 33/6 对照 12
     * 44/8 对照 13
     * @param id
     * @param listener
     */
    public static void getLifePathNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        String mappedId;
        // id.equals is called on the argument, so a null id throws NullPointerException before any
        // request is made. Matching is exact: "11/2" maps to "10", but "11" or " 11/2" fall
        // through to the else branch.
        if (id.equals("11/2")){
            mappedId = "10";
        }else if(id.equals("22/4")){
            mappedId = "11";
        }else if(id.equals("33/6")){
            mappedId = "12";
        }else if (id.equals("44/8")){
            mappedId = "13";
        }else{
            // Plain numbers and any unmatched text are sent as given. For example, "7" goes out as
            // id=7, while "22/4" goes out as id=11.
            mappedId = id;
        }
        params.put("id",mappedId);
        RequestManager.post("https://api.numerology.example/numerology/lifepathnum/get.do","https://api.numerology.example/numerology/lifepathnum/get.do",params,listener);
    }

    /**
     *
     * @param num	String
     * @param listener
     */
    public static void getTalentNum(String num,RequestListener listener){
        RequestParams params = new RequestParams();
        // This endpoint takes the value under the key "num" rather than "id".
        params.put("num",num);
        RequestManager.post("https://api.numerology.example/numerology/talentnum/get.do","https://api.numerology.example/numerology/talentnum/get.do",params,listener);
    }

    /**
     * 生日能量数
     * @param day	String	日
     * @param listener
     */
    public static void getBorndayNum(String day,RequestListener listener){
        RequestParams params = new RequestParams();
        // The key here is "day". The string is sent as given, with no range check on the day.
        params.put("day",day);
        RequestManager.post("https://api.numerology.example/numerology/borndaynum/get.do","https://api.numerology.example/numerology/borndaynum/get.do",params,listener);
    }

    /**
     * 10/1, 11/2, 12/3 分别对照 1, 2, 3
     * @param id
     * @param listener
     */
    public static void getZodiacNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        String mappedId;
        // This method has the same null rule as getLifePathNum. Here "12/3" becomes "3", so "3"
        // and "12/3" send the same id. The label "11/2" maps to "2" here but to "10" in
        // getLifePathNum.
        if (id.equals("10/1")){
            mappedId = "1";
        }else if(id.equals("11/2")){
            mappedId = "2";
        }else if(id.equals("12/3")){
            mappedId = "3";
        }else{
            mappedId = id;
        }
        params.put("id",mappedId);
        RequestManager.post("https://api.numerology.example/numerology/zodiacsignnum/get.do","https://api.numerology.example/numerology/zodiacsignnum/get.do",params,listener);
    }

    /**
     * 限制数
     * @param id
     * @param listener
     */
    public static void getRestrictingNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/restrictingnum/get.do","https://api.numerology.example/numerology/restrictingnum/get.do",params,listener);
    }

    /**
     * 0数
     * @param id
     * @param listener
     */
    public static void getZeroNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/zeronum/get.do","https://api.numerology.example/numerology/zeronum/get.do",params,listener);
    }

    /**
     * @param id
     * @param listener
     */
    public static void getNatureNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/naturenum/get.do","https://api.numerology.example/numerology/naturenum/get.do",params,listener);
    }

    /**
     * 缺少数
     * @param id
     * @param listener
     */
    public static void getMissingNum(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/missingnum/get.do","https://api.numerology.example/numerology/missingnum/get.do",params,listener);

    }

    /**
     * 能量线
     * @param id
     * @param listener
     */
    public static void getEnergyline(String id,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("id",id);
        RequestManager.post("https://api.numerology.example/numerology/energyline/get.do","https://api.numerology.example/numerology/energyline/get.do",params,listener);
    }

    /**
     * Sends the date string under the key "date" exactly as passed; nothing here formats or
     * validates it.
     */
    public static void getUrl(String date,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("date",date);
        RequestManager.post("https://api.numerology.example/numerology/geturl.do","https://api.numerology.example/numerology/geturl.do",params,listener);
    }
}
