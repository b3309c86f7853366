package com.velritor.shenshu.adapter;

import android.content.Context;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.R;

/**
 * Wheel of the whole-hour UTC offsets from -12 to +12, one city each; index i is offset i - 12,
 * so index 20 shows "UTC+8 北京".
 */
public class TimeZoneArrayAdapter extends AbstractWheelTextAdapter {

	private static final int MIN_TIME_ZONE = -12;

	private static final String[] CITYS = { "贝克岛", "中途岛", "夏威夷", "阿拉斯加",
			"洛杉矶", "丹佛", "芝加哥", "纽约", "加拉加斯", "布宜诺斯艾利斯", "南乔治亚岛",
			"亚速尔群岛", "伦敦", "巴黎", "开罗", "莫斯科", "迪拜", "卡拉奇", "达卡", "曼谷",
			"北京", "东京", "悉尼", "所罗门群岛", "惠灵顿" };

	private String[] timeZones;

	/**
	 * The offset the wheel starts on, in hours.
	 */
	private int timeZone;

	public TimeZoneArrayAdapter(Context context, int timeZone) {
		super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
		this.timeZone = timeZone;
		initTimeZone();
		setItemTextResource(R.id.time_zone_textview);
	}

	/**
	 * The label shown for index, e.g. "UTC-5 纽约".
	 */
	public String getTimeZone(int index) {
		return timeZones[index];
	}

	/**
	 * The offset in hours for index, from -12 to 12.
	 */
	public int getTimeZoneInt(int index) {
		return index + MIN_TIME_ZONE;
	}

	/**
	 * Index of the offset given to the constructor.
	 */
	public int getNowTiemZoneIndex() {
		return timeZone - MIN_TIME_ZONE;
	}

	@Override
	public int getItemsCount() {
		return CITYS.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return timeZones[index];
	}

	private void initTimeZone() {
		timeZones = new String[getItemsCount()];
		for (int i = 0; i < timeZones.length; i++) {
			int offset = getTimeZoneInt(i);
			timeZones[i] = "UTC" + (offset < 0 ? "" + offset : "+" + offset) + " " + CITYS[i];
		}
	}

}
