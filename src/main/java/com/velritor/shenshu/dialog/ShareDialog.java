/*
 * Builds a bottom panel of six platform icons and shares through one UMSocialService. A tap maps
 * the icon to a SHARE_MEDIA, puts content and shareBitmap on the controller and posts.
 * snsPostListener then toasts the outcome and closes the dialog. setContent and setShareImg must
 * run before a tap, because share reads both fields at that point.
 */
package com.velritor.shenshu.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.velritor.shenshu.R;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;

/**
 * Picks a platform and shares the result text, link and a picture of the result screen to it.
 * The dialog closes once the platform has answered.
 */
public class ShareDialog extends DialogFragment implements View.OnClickListener {

	private View view;
	/**
	 * Kept from the constructor and used for the image and the post instead of getActivity().
	 */
	private Activity activity;

	private String birthdt;
	private String content;
	private Bitmap shareBitmap;

	UMSocialService mController;

	public ShareDialog(Activity activity) {
		this.activity = activity;
		// The controller is fetched once per dialog under the key com.umeng.share.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_share, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The platforms sit in a full-width panel at the bottom of the screen.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
	}

	private void initView() {
		findViewById();
	}

	@Override
	public void onClick(View v) {
		// Each of the six icons maps to one platform; any other id does nothing.
		switch (v.getId()) {
		case R.id.sina_blog_imageview:
			share(SHARE_MEDIA.SINA);
			break;
		case R.id.qq_blog_imageview:
			share(SHARE_MEDIA.TENCENT);
			break;
		case R.id.qq_zone_imageview:
			share(SHARE_MEDIA.QZONE);
			break;
		case R.id.wx_friend_imageview:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wx_friend_zone_imageview:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.douban_imageview:
			share(SHARE_MEDIA.DOUBAN);
			break;
		}
	}

	private void share(SHARE_MEDIA platform) {
		// Content and image are set again on every tap, so the controller holds the latest values
		// before postShare.
		mController.setShareContent(content);
		mController.setShareMedia(new UMImage(activity, shareBitmap));
		mController.postShare(activity, platform, snsPostListener);
	}

	private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode) {
			L.e("share " + platform + " : " + stCode);
			// A status code of 200 counts as success; every other code toasts a failure.
			if (stCode == 200) {
				SSUtils.showToast("分享成功");
			} else {
				SSUtils.showToast("分享失败");
			}
			// The dialog closes after both outcomes, so retrying a failed share means opening the
			// dialog again.
			dismiss();
		}
	};

	private void findViewById() {
		((ImageView) view.findViewById(R.id.sina_blog_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.qq_blog_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.qq_zone_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.wx_friend_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.wx_friend_zone_imageview)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.douban_imageview)).setOnClickListener(this);
	}

	public void setBirthdt(String birthdt) {
		this.birthdt = birthdt;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Takes a picture of view as it is drawn now, to go with the share. The content set already
	 * holds url.
	 */
	public void setShareImg(View view, String url) {
		// The bitmap takes the view's current pixel size at 4 bytes a pixel, so a 1080 by 1920
		// view needs about 8.3 MB. The view must already be laid out, since createBitmap rejects a
		// zero width or height.
		shareBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// draw renders the view and its children onto the bitmap as they are now.
		view.draw(new Canvas(shareBitmap));
	}

}
