/*
 * Pager adapter with one page per title image, eleven in all. instantiateItem builds each page
 * with a red placeholder TextView and starts a NumabRequest keyed by the page position. The inner
 * listener later replaces the placeholder with the returned description. Each page is registered
 * with the JazzyViewPager under its position, which destroyItem relies on to remove it.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.request.NumabRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.JazzyViewPager;
import com.velritor.shenshu.views.OutlineContainer;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class ValueBookDetailAdapter extends PagerAdapter {

	private Context context;

	private JazzyViewPager mJazzy;

	public ValueBookDetailAdapter(Context context, JazzyViewPager mJazzy) {
		this.context = context;
		this.mJazzy = mJazzy;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(context, R.layout.include_vb_item_1, null);
		ImageView iv = (ImageView) view.findViewById(R.id.title_imageview);
		iv.setImageResource(drawables[position]);
		LinearLayout contentLayout = (LinearLayout) view
				.findViewById(R.id.content_layout);
		// Clears the content area so only the request's TextView is shown in it.
		contentLayout.removeAllViews();
		TextView tv = new TextView(context);
		tv.setTextSize(18);
		tv.setTextColor(context.getResources().getColor(R.color.text_red));
		tv.setBackgroundColor(Color.TRANSPARENT);
		// The position is sent as a string, so page 10 requests "10"; the listener keeps this
		// TextView to fill in later.
		NumabRequest.get("" + position, new NumabListener(tv));
		tv.setText("loading...");
		contentLayout.addView(tv);

		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mJazzy.setObjectForPosition(view, position);
		return view;
	}

	/**
	 * Each index is both the image shown and the request key, and the array length sets the page
	 * count.
	 */
	private int[] drawables = { R.drawable.img_title_l_secret,
			R.drawable.img_title_l_1, R.drawable.img_title_l_2,
			R.drawable.img_title_l_3, R.drawable.img_title_l_4,
			R.drawable.img_title_l_5, R.drawable.img_title_l_6,
			R.drawable.img_title_l_7, R.drawable.img_title_l_8,
			R.drawable.img_title_l_9, R.drawable.img_title_l_0,

	};

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Removes the view registered for this position, not the passed object.
		container.removeView(mJazzy.findViewFromObject(position));
	}

	@Override
	public int getCount() {
		return drawables.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {

		// When the view is an OutlineContainer, the page is its first child, so that child is
		// compared instead.
		if (view instanceof OutlineContainer) {
            return (((OutlineContainer) view).getChildAt(0) == obj);
		} else {
			return view == obj;
		}

	}

	class NumabListener implements RequestListener {

		TextView tv;

		private NumabListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void requestSuccess(JSONObject json) {
			// Updates the text only when "err" is missing or empty; otherwise "loading..." stays.
			if (TextUtils.isEmpty(json.optString("err"))) {
				JSONObject obj = json.optJSONObject("obj");
				// Tabs in the description become eight spaces before display.
				if (obj.has("description"))
					tv.setText(obj.optString("description").replaceAll("\t",
							"        "));
			}
		}

		@Override
		public void requestError(VolleyError e) {
			// Shows a toast and leaves the placeholder text in place.
			SSUtils.showToast("加载失败，请检查网络");
		}

	}

}
