/*
 * Lists 11 table-of-contents entries as tappable text rows. Tapping entry i sends a Message with
 * what 21 and arg1 i to the Handler set through setHandler, which must be set before any tap. The
 * fragment takes no other action on a tap.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.shenshu.R;

/**
 * 圣经价值查询—目录。
 * 
 */
public class ValueBookMenuFragment extends Fragment{

	private Handler handler;

	LinearLayout contentLayout;	//目录列表

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vb_menu_1, container, false);

		initView();

		return view;
	}

	/**
	 * A position in this array is the arg1 sent on a tap. The order, the mystery entry first and
	 * then 1 to 9 and 0, matches the labels in ValueBookDetailFragment.
	 */
	private String[] contents = { "・神数的奥秘", "・数字1的原始含义", "・数字2的原始含义",
			"・数字3的原始含义", "・数字4的原始含义", "・数字5的原始含义", "・数字6的原始含义",
			"・数字7的原始含义", "・数字8的原始含义", "・数字9的原始含义", "・数字0的原始含义" };

	/**
	 * 初始化
	 */
	private void initView() {
		findViewById();
		setupContentLayout();
	}

	/**
	 * 设置目录列表
	 */
	private void setupContentLayout() {
		// Clearing first keeps the entries from doubling when the view is created again.
		contentLayout.removeAllViews();
		for (int i = 0; i < contents.length; i++) {
			TextView tv = new TextView(this.getActivity());
			tv.setTextColor(getResources().getColor(R.color.text_red));
			tv.setText(contents[i]);
			tv.setTextSize(17);
			tv.setTag(i);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setPadding(0, 7, 0, 10);
			contentLayout.addView(tv);

			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 21;
					// The tag holds the entry's position, so arg1 runs from 0 for the first entry
					// to 10 for the last.
					msg.arg1 = Integer.parseInt(v.getTag().toString());
					getHandler().sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 获取控件
	 */
	private void findViewById() {
		// Also sets the title image to the menu title drawable.
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		((ImageView)view.findViewById(R.id.title_imageview)).setImageResource(R.drawable.img_title_l_menu);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
