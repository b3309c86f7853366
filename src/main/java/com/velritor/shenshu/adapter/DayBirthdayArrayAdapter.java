/*
 * Builds the day wheel for a birthday picker. The constructor sizes the text from the screen width
 * and fills one entry per day of the given month and year, and getItem draws each entry in white
 * at that size. Entries hold the day's two digits separated by three spaces. getDay and
 * getDayIndex strip those spaces to map between a wheel position and a two-digit day string.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;

public class DayBirthdayArrayAdapter extends AbstractWheelTextAdapter {

    /**
     * Raw strings from the caller: year and month must parse as integers, and day must be a
     * two-digit string such as "05" for getDayIndex to find it.
     */
    String day, month, year;

    private float width = 0;

    public DayBirthdayArrayAdapter(Context context, String day, String month,
                                   String year) {
        super(context, R.layout.time_picker_custom_day, NO_RESOURCE);
        this.day = day;
        this.month = month;
        this.year = year;
        // The divisor is 2 + 3 / 2, and integer division makes it 3; a 1080 px screen gives a
        // width of 172.8 px and a text size of 57.6 px.
        width = App.getScreenWidth() * 0.16f;
        textSize = width / (2 + "   ".length() / 2);
        // Fills days, which stays null until this runs, so it has to come before any getItem or
        // getItemsCount call.
        init();
        setItemTextResource(R.id.time_zone_textview);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView dayTV = (TextView) view.findViewById(R.id.time_zone_textview);
        dayTV.setText(days[index]);
        dayTV.setTextColor(Color.WHITE);
        dayTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTag(days[index]);

        return view;
    }

    private String[] days;

    private float textSize;

    /**
     * An index past the end is clamped to the last day; removing the spaces turns "0   5" into
     * "05" and "3   1" into "31".
     */
    public String getDay(int index) {
        if (index >= days.length)
            index = days.length - 1;
        String day = days[index].replaceAll(" ", "");
        if (day.length() < 2)
            day = "0" + day;
        return day;
    }

    /**
     * @return
     * @describe: 获取日期对应position
     */
    public int getDayIndex() {
        // Returns 0, the first day, when day matches no entry, for example an unpadded "5".
        for (int i = 0; i < getItemsCount(); i++) {
            if (day.equals(days[i].replaceAll(" ", "")))
                return i;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        return days.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return "";
    }

    private void initDays() {
        days = new String[getItemsCount()];
        for (int i = 0; i < days.length; i++) {
            if (i < 9) {
                days[i] = "  0   " + (i + 1) + "  ";
            } else {
                String dayNumber = "" + (i + 1);
                days[i] = "  " + dayNumber.substring(0, 1) + "   "
                        + dayNumber.substring(1, 2) + "  ";
            }
        }
    }

    private void init() {
        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month);
        // The parsed value is discarded; the call only throws NumberFormatException when day is
        // not a number.
        Integer.parseInt(day);

        if (monthI == 2) {
            // Gregorian leap rule: 2000 and 2024 give 29 days, while 1900 and 2023 give 28.
            if (yearI % 4 == 0 && yearI % 100 != 0 || yearI % 400 == 0) {
                // 闰年
                days = new String[29];
            } else {
                // 平年
                days = new String[28];
            }

        } else {
            // Every other month number, including values outside 1 to 12, gets 31 days.
            if (monthI == 4 || monthI == 6 || monthI == 9 || monthI == 11) {
                days = new String[30];
            } else
                days = new String[31];
        }

        for (int i = 0; i < days.length; i++) {
            // Days 1 to 9 get a leading "0", so day 7 becomes "0   7"; from day 10 on the two
            // digits are split apart, so 25 becomes "2   5".
            if (i < 9) {
                days[i] = "0   " + (i + 1);
            } else {
                String dayNumber = "" + (i + 1);
                days[i] = dayNumber.substring(0, 1) + "   " + dayNumber.substring(1, 2);
            }
        }
    }

}
