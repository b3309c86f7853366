/*
 * Shows the detail of one CalculationBean as eight swipeable pages, with a row of single-character
 * tabs built at runtime to jump between them. Whether a page is chosen by swipe, tab tap or the
 * arrow image, setupViews and setupImageView enlarge that page's tab, swap the centre picture and
 * report to the owner's Handler whether the last page is showing (1001) or not (1000). The Handler
 * must be set through setHandler before onCreateView, which sends 1008 through it. A SoundPool
 * made in onCreate plays a page sound on swipes when SSUtils.isSound() allows it.
 */
package com.velritor.shenshu.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.CalculationResultDetailAdapter;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.JazzyViewPager;
import com.velritor.shenshu.views.JazzyViewPager.TransitionEffect;

public class CalculationReaultDetailFragment extends Fragment implements OnClickListener {
	private Handler handler;
	private CalculationBean calculation;
	private JazzyViewPager mJazzy;
	private ImageView img, rbIV;
	private LinearLayout menuLayout;
	private View view;
	/**
	 * All eight tabs share this one params object; onCreate sets its width to a ninth of the
	 * screen, so a 1080 px wide screen gives 120 px tabs.
	 */
	private LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Maps a tab position to its TextView, filled by setupMenuLayout; setupViews treats a missing
	 * entry as an out-of-range position.
	 */
	private SparseArray<TextView> views = new SparseArray<TextView>();
	/**
	 * Their order is the page order, and the length of 8 sets both the tab count and which
	 * position counts as the last page.
	 */
	private String[] texts = new String[] { "命", "天", "生", "星", "限", "缺", "零", "先" };

	CalculationResultDetailAdapter adapter;
	SoundPool soundPool;
	int soundBook;

	// 对应 texts 中每个字的镶图
	private int[] calDrawable = new int[] { R.drawable.img_incised_life, R.drawable.img_incised_talent, R.drawable.img_incised_birthday, R.drawable.img_incised_zodiac,
			R.drawable.img_incised_restricting, R.drawable.img_incised_miss, R.drawable.img_incised_zero, R.drawable.img_incised_nature };

	/**
	 * index is the page being shown, -1 when none is chosen yet; lastIndex is the tab currently
	 * enlarged, kept so it can be shrunk again.
	 */
	private int index = -1, lastIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle must be present; getArguments() returning null would throw here.
		calculation = (CalculationBean) getArguments().getSerializable("calculationBean");
		index = getArguments().getInt("index", -1);
		params.width = App.getScreenWidth() / 9;

		// Allows up to 10 streams; load returns an id at once, and that id is what onPageSelected
		// passes to play.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
		soundBook = soundPool.load(getActivity(), R.raw.sound_book, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pool made in onCreate goes with the fragment.
		soundPool.release();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vb_detail, container, false);
		initView();
		// Uses the Handler, so setHandler must already have been called or this throws.
		getHandler().sendEmptyMessage(1008);
		return view;
	}

	private void initView() {
		findViewById();
		// findViewById must run first because the later steps use mJazzy, menuLayout, img and
		// rbIV, and setupMenuLayout must fill views before setupViews reads it.
		setupJazziness(TransitionEffect.Accordion);
		setupMenuLayout();
		setupViews(index);
		setupImageView(index);
	}

	// 进入下一页
	public void next() {
		// Moves from whatever page setupViews last recorded in index.
		index++;
		mJazzy.setCurrentItem(index);
		setupViews(index);
		setupImageView(index);
	}

	private void setupJazziness(TransitionEffect effect) {
		adapter = new CalculationResultDetailAdapter(getActivity(), mJazzy, calculation);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(adapter);
		mJazzy.setPageMargin(30);
		// Opens on the page passed in the arguments.
		mJazzy.setCurrentItem(index);
		mJazzy.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setupViews(position);
				setupImageView(position);
				// Only swipes through this listener play the sound.
				if (SSUtils.isSound())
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

	private void setupMenuLayout() {
		// Clears old tabs so a re-created view does not show them twice.
		menuLayout.removeAllViews();
		for (int i = 0; i < texts.length; i++) {
			TextView tv = new TextView(getActivity());
			tv.setText(texts[i]);
			tv.setTextColor(getResources().getColor(R.color.text_red));
			tv.setTextSize(16);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// The position is kept as the tag and parsed back in the click handler to pick the
			// page.
			tv.setTag(i);
			views.append(i, tv);
			menuLayout.addView(tv);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mJazzy.setCurrentItem(Integer.parseInt(v.getTag().toString()));
					setupViews(Integer.parseInt(v.getTag().toString()));
					setupImageView(Integer.parseInt(v.getTag().toString()));
				}
			});
		}
	}

	// 设置中间镶图
	private void setupImageView(int index) {
		if (index < 0 || index >= calDrawable.length)
			return;
		img.setVisibility(View.VISIBLE);
		img.setImageResource(calDrawable[index]);

		// The arrow is hidden only on the last picture, position 7, where there is no next page.
		rbIV.setVisibility(index == calDrawable.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	// 设置底栏文字放大
	private void setupViews(int index) {
		if (views.get(index) == null)
			return;
		// Shrinks the previously enlarged tab back to 16 unless it is the same tab.
		if (lastIndex > -1 && lastIndex != index)
			views.get(lastIndex).setTextSize(16);
		views.get(index).setTextSize(20);
		// Keeps the field in step with the shown page so next() continues from here.
		this.index = index;
		lastIndex = index;
		// For example, position 7 sends 1001 and positions 0 to 6 send 1000.
		if (index == texts.length - 1) {
			getHandler().sendEmptyMessage(1001);
		} else {
			getHandler().sendEmptyMessage(1000);
		}
	}

	private void findViewById() {
		mJazzy = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
		img = (ImageView) view.findViewById(R.id.img_imageview);
		rbIV = (ImageView) view.findViewById(R.id.rb_imageview);
		menuLayout = (LinearLayout) view.findViewById(R.id.num_menu_layout);
		// A tap on the arrow image reaches onClick, which calls next().
		rbIV.setOnClickListener(this);
	}

	public CalculationBean getCalculation() {
		return calculation;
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
