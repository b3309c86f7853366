/*
 * Settings screen that toggles background music and click sounds and forwards help, guide, about
 * and team taps to the Handler set through setHandler as messages 11, 1, 12 and 13. Each toggle
 * flips its preference in SSUtils, then redraws its on/off icon from the stored value. The music
 * redraw also starts or ends BackgroundMusic. A SoundPool created with each view plays the
 * R.raw.on sound when a toggle is switched on.
 */
package com.velritor.shenshu.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.SSUtils;

public class SystemSetupFragment extends Fragment implements View.OnClickListener {

	private TextView musicTV;
	private TextView soundTV;
	private View view;
	private Handler handler;
	SoundPool soundPool;
	int soundOn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_system_setup, container, false);
		initView();
		// At most 10 streams, on the music stream. load returns the sound id that play needs.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
		soundOn = soundPool.load(getActivity(), R.raw.on, 1);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each new view makes its own pool, so this one goes with its view.
		soundPool.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_textview:
			SSUtils.setMusic(!SSUtils.isMusic());
			setupMusicTV();
			// The click sound plays only when music was just turned on and sounds are enabled.
			// play is called with volume 1 on both sides, priority 0, no loop and normal rate.
			if (SSUtils.isSound() && SSUtils.isMusic()) {
				soundPool.play(soundOn, 1, 1, 0, 0, 1);
			}
			break;
		case R.id.sound_textview:
			SSUtils.setSound(!SSUtils.isSound());
			setupSoundTV();
			if (SSUtils.isSound())
				soundPool.play(soundOn, 1, 1, 0, 0, 1);
			break;
		case R.id.help_textview:
			getHandler().sendEmptyMessage(11);
			break;
		case R.id.guide_textview:
			getHandler().sendEmptyMessage(1);
			break;
		case R.id.about_textview:
			getHandler().sendEmptyMessage(12);
			break;
		case R.id.team_textview:
			getHandler().sendEmptyMessage(13);
			break;
		}
	}

	private void initView() {
		findViewById();
		setupMusicTV();
		setupSoundTV();
	}

	/**
	 * Also called from initView, so opening the screen with music enabled calls
	 * playBackgroundMusic again.
	 */
	private void setupMusicTV() {
		if (SSUtils.isMusic()) {
			BackgroundMusic.getInstance(App.getContext()).playBackgroundMusic("", true);
			musicTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_on, 0);
		} else {
			BackgroundMusic.getInstance(App.getContext()).end();
			musicTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_off, 0);
		}
		
	}

	private void setupSoundTV() {
		if (SSUtils.isSound()) {
			soundTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_on, 0);
		} else {
			soundTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_off, 0);
		}
	}

	private void findViewById() {
		musicTV = (TextView) view.findViewById(R.id.music_textview);
		soundTV = (TextView) view.findViewById(R.id.sound_textview);
		musicTV.setOnClickListener(this);
		soundTV.setOnClickListener(this);
		((TextView) view.findViewById(R.id.help_textview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.guide_textview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.about_textview)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.team_textview)).setOnClickListener(this);
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
