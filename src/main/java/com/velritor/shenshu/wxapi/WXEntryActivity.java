/*
 * Activity that takes all its behaviour from the Umeng WeChat callback activity, adding nothing.
 */
package com.velritor.shenshu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
