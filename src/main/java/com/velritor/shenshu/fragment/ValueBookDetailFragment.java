/*
 * Shows paged value cards in a JazzyViewPager, with a row of 11 labels ("奥", then 1 to 9, then 0)
 * that marks and selects the current page. The starting page comes from the "index" argument. The
 * page can change by swiping, by tapping a label, or by the rb image calling next(). Each change
 * goes through setupViews, which enlarges the chosen label, shrinks the previous one and posts
 * 1001 to the host's handler on the last page, otherwise 1000. The handler must be set before
 * onCreateView, which posts 1008 to it.
 */
package com.velritor.shenshu.fragment;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.ValueBookDetailAdapter;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.JazzyViewPager;

/**
 * 圣经价值卡片。
 * 
 */
public class ValueBookDetailFragment extends Fragment implements
		OnClickListener {
	
	ValueBookDetailAdapter adapter;

	private JazzyViewPager mJazzy;
	private LinearLayout numMenuLayout;

	private Handler handler;

	/**
	 * Current page, read from the "index" argument (-1 if it is absent) and updated by setupViews.
	 */
	private int index = -1;
	/**
	 * Position of the label currently shown at size 20, or -1 before the first setupViews call.
	 */
	private int lastIndex = -1;
	/**
	 * onCreate gives it weight 1, and every label shares it, so the 11 labels split the row width
	 * equally.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	private SparseArray<TextView> views = new SparseArray<TextView>();

	/**
	 * The number of labels sets the last page: index 10, where the arrow hides and code 1001 is
	 * sent.
	 */
	private String[] texts = { "奥", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"0" };

	private View view;
	
	ImageView rbIV;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		index = this.getArguments().getInt("index", -1);

		params.weight = 1.0f;
		
		// Up to 10 streams; the page-turn sound loads once here and is played on each page
		// selection while SSUtils.isSound() is true.
		soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,10);
		soundBook = soundPool.load(this.getActivity(), R.raw.sound_book, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pool made in onCreate goes with the fragment.
		soundPool.release();
	}

	AudioAttributes attr;
	SoundPool soundPool;
	int soundBook;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vb_detail, container, false);

		initView();
		
		getHandler().sendEmptyMessage(1008);
		
		return view;
	}
	
	/**
	 * Moves one page forward. If the pager then calls onPageSelected, setupViews runs again with
	 * the same position and changes nothing, because lastIndex already equals it. The arrow is
	 * hidden at index 10.
	 */
	public void next() {
		index ++ ;
		mJazzy.setCurrentItem(index);
		setupViews(index);
		rbIV.setVisibility(index == texts.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	private void initView() {
		findViewById();

		setupJazziness(JazzyViewPager.TransitionEffect.Accordion);
		// The labels must exist in views before setupViews looks up the label for index.
		setupNumMenuLayout();
		setupViews(index);
		rbIV.setVisibility(index == texts.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		adapter = new ValueBookDetailAdapter(this.getActivity(), mJazzy);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(adapter);
		mJazzy.setPageMargin(30);
		mJazzy.setCurrentItem(index);
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setupViews(position);
				// Reads the field index, which setupViews has just set to position.
				rbIV.setVisibility(index == texts.length - 1 ? View.INVISIBLE : View.VISIBLE);
				if(SSUtils.isSound())
					soundPool.play(soundBook, 1, 1, 0, 0, 1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void setupNumMenuLayout() {
		numMenuLayout.removeAllViews();

		for (int i = 0; i < texts.length; i++) {
			TextView tv = new TextView(this.getActivity());
			tv.setText(texts[i]);
			tv.setTextColor(getResources().getColor(R.color.text_red));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params);
			// The tag keeps the label's position, and the click handler parses it back to pick the
			// page.
			tv.setTag(i);

			views.append(i, tv);

			numMenuLayout.addView(tv);

			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mJazzy.setCurrentItem(Integer.parseInt(v.getTag()
							.toString()));
					setupViews(Integer.parseInt(v.getTag().toString()));
					rbIV.setVisibility(index == texts.length - 1 ? View.INVISIBLE : View.VISIBLE);
				}
			});
		}
	}

	/**
	 * For example, going from 2 to 5 sets label 2 back to 16 and label 5 to 20, stores 5 in both
	 * index and lastIndex, and sends 1000; going to 10 sends 1001 instead.
	 */
	private void setupViews(int index) {
		if (lastIndex > -1 && lastIndex != index) {
			TextView lastTV = views.get(lastIndex);
			lastTV.setTextSize(16);
		}
		TextView currentTV = views.get(index);
		currentTV.setTextSize(20);

		this.index = index;
		lastIndex = index;

		if (index == texts.length - 1)
			getHandler().sendEmptyMessage(1001);
		else
			getHandler().sendEmptyMessage(1000);
	}

	private void findViewById() {
		mJazzy = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
		numMenuLayout = (LinearLayout) view
				.findViewById(R.id.num_menu_layout);
		
		rbIV = (ImageView) view.findViewById(R.id.rb_imageview);
		rbIV.setOnClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_imageview:
			next();
			break;
		}
	}
}
