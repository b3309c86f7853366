/*
 * Stand-in for the Umeng social SDK's WeChat callback screen, which no registry serves: an
 * empty activity for WXEntryActivity to extend.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
