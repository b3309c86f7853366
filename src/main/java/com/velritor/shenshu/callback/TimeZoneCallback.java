package com.velritor.shenshu.callback;

/**
 * Reports the picked time zone: the label shown for it and its UTC offset in hours.
 */
public interface TimeZoneCallback {
	void setItem(String cityName, int timeZone);
}
