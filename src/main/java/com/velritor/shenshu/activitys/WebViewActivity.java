/*
 * Shows one of three bundled HTML pages, picked by the integer extra "web_type", together with the
 * matching title image. The web view is transparent so the layout background shows through, and
 * the back arrow finishes the activity. Analytics and background music are resumed and paused
 * along with the activity.
 */
package com.velritor.shenshu.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.music.BackgroundMusic;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webview;
	// 0: help, 1: about, 2: team
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// A missing extra gives -1, which matches no case, so no page loads and the title image is
		// left as the layout set it.
		type = getIntent().getIntExtra("web_type", -1);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_imageview:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		findViewById();
		// Must follow findViewById, which assigns the webview field this step uses.
		setupWebView();
		setupTitleIV();
	}

	private void setupWebView() {
		switch (type) {
		case 0:
			webview.loadUrl("file:///android_asset/help.html");
			break;
		case 1:
			webview.loadUrl("file:///android_asset/about.html");
			break;
		case 2:
			webview.loadUrl("file:///android_asset/team.html");
			break;
		default:
			break;
		}
	}

	private void setupTitleIV() {
		switch (type) {
		case 0:
			((ImageView) findViewById(R.id.title_imageview))
					.setImageResource(R.drawable.img_title_help);
			break;
		case 1:
			((ImageView) findViewById(R.id.title_imageview))
					.setImageResource(R.drawable.img_title_about);
			break;
		case 2:
			((ImageView) findViewById(R.id.title_imageview))
					.setImageResource(R.drawable.img_title_team);
			break;
		default:
			break;
		}
	}

	private void findViewById() {
		webview = (WebView) findViewById(R.id.webview);
		// A transparent page lets the layout background show behind it.
		webview.setBackgroundColor(Color.TRANSPARENT);
		((ImageView) findViewById(R.id.topbar_left_imageview))
				.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so music plays only while this screen is in front.
		MobclickAgent.onResume(this);
		BackgroundMusic.getInstance(App.getContext()).resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext()).pauseBackgroundMusic();
	}
}
