/*
 * Shows four guide pages in a ViewPager with a row of dots marking the current page. The pages are
 * inflated once in onCreate and handed to GuideAdapter, and onPageSelected repaints the dots
 * through setupPointLayout. A button on the fourth page sends message 2 to the Handler when the
 * user is logged in and 3 otherwise, so setHandler must be called before it is tapped.
 */
package com.velritor.shenshu.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.GuideAdapter;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment implements OnPageChangeListener {
	private Handler handler;
	private View view;
	private ViewPager viewpager;
	private LinearLayout pointLayout;
	private LayoutParams params;
	/**
	 * Built in onCreate, before onCreateView, because findViewById reads a button from its fourth
	 * page.
	 */
	private List<View> list = null;
	private ImageView[] pointsIV;
	private GuideAdapter adapter;
	private ImageView nowExIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList();
		// Every dot is 30 by 30 px with 30 px on each side, so neighbouring dots sit 60 px apart.
		params = new LayoutParams(30, 30);
		params.setMargins(30, 0, 30, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guide, container, false);
		initView();
		return view;
	}

	private void initView() {
		findViewById();
		setupViewPager();
		setupPointLayout(0);
	}

	private void setupViewPager() {
		adapter = new GuideAdapter(list);
		viewpager.setAdapter(adapter);
	}

	private void setupPointLayout(int index) {
		// The dots are created only on the first call, one per page, and later calls just repaint
		// them.
		if (pointsIV == null) {
			pointsIV = new ImageView[list.size()];
			pointLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				CircleImageView iv = new CircleImageView(getActivity());
				iv.setLayoutParams(params);
				pointsIV[i] = iv;
				pointLayout.addView(iv);
			}
		}
		for (int i = 0; i < pointsIV.length; i++) {
			// The current page's dot is half-transparent black and the others half-transparent
			// white; for example, selecting page 2 darkens only the third dot.
			if (i == index) {
				pointsIV[i].setImageDrawable(new ColorDrawable(Color.parseColor("#99000000")));
			} else {
				pointsIV[i].setImageDrawable(new ColorDrawable(Color.parseColor("#99ffffff")));
			}
		}
	}

	private void findViewById() {
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
		// Index 3 is the page built from item_guide_4, which must contain now_ex_imageview or the
		// next call throws.
		nowExIV = (ImageView) list.get(3).findViewById(R.id.now_ex_imageview);

		nowExIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SSUtils.isLogin())
					getHandler().sendEmptyMessage(2);
				else
					getHandler().sendEmptyMessage(3);
			}
		});

		viewpager.setOnPageChangeListener(this);
	}

	private void initList() {
		list = new ArrayList<View>();
		list.add(View.inflate(getActivity(), R.layout.item_guide_1, null));
		list.add(View.inflate(getActivity(), R.layout.item_guide_2, null));
		list.add(View.inflate(getActivity(), R.layout.item_guide_3, null));
		list.add(View.inflate(getActivity(), R.layout.item_guide_4, null));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step with every page change, whether made by swipe or in code.
		setupPointLayout(position);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
