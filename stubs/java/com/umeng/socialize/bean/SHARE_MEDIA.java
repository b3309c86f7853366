/*
 * Stand-in for the Umeng social SDK, which no registry serves: the platforms the app signs in
 * with and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA,
	DOUBAN,
	TENCENT,
	QZONE,
	WEIXIN,
	WEIXIN_CIRCLE
}
