/*
 * Static helpers post shop requests through RequestManager and deliver responses only through the
 * supplied listener. One fetches the commodity list with an empty parameter set. The other creates
 * an order from a commodity id and a quantity string.
 */
package com.velritor.shenshu.request;

import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.volleymanager.RequestManager;
import com.velritor.shenshu.volleymanager.RequestParams;

public class ShopRequest {

    /**
     * 消费列表接口
     * @param listener
     */
    public static void consumptionList(RequestListener listener){
        RequestParams params = new RequestParams();
        // The params object stays empty but is still passed to post. The log call comes after
        // post, so it runs once the request has been handed off.
        RequestManager.post("https://api.numerology.example/shop/commodity/list.do","https://api.numerology.example/shop/commodity/list.do",params,listener);
        L.e("url consumptionList : https://api.numerology.example/shop/commodity/list.do");
    }

    /**
     * 创建订单接口
     * @param commid
     * @param num
     * @param listener
     */
    public static void createOrder(String commid,String num,RequestListener listener){
        RequestParams params = new RequestParams();
        params.put("commid",commid);
        // The quantity arrives as a string; nothing here checks that it is numeric or positive.
        params.put("num",num);
        RequestManager.post("https://api.numerology.example/shop/order/create.do","https://api.numerology.example/shop/order/create.do",params,listener);


    }
}
