/*
 * Lets the user pick a birth hour, minute and time zone and saves them on the server. onCreateView
 * reads the stored birthtm and birthtz from LocalUserInfo, builds the time zone popup around that
 * zone, then initView binds the views and seeds two cyclic wheels from the stored time or the
 * current clock. The popup callback updates timeZone and its label, and confirming sends
 * "HH:MM:00" plus the zone through UserRequest.editBirthdayTimeAndZone. On a reply without "err"
 * the values are copied into the local user and message 18 goes to the handler given by
 * setHandler, so that handler must be set before a success arrives.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.callback.TimeZoneCallback;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.TimeZonePopupWindow;
import com.velritor.shenshu.volleymanager.RequestListener;

import java.util.Calendar;

import org.json.JSONObject;

public class BirthdayTimeEditFragment extends Fragment implements View.OnClickListener {
    private TextView timeZoneTV;

    private View view;
    /**
     * Zone chosen in the popup; written by timeZoneCallback and sent on confirm.
     */
    private int timeZone = 0;
    /**
     * Starts as the stored birth time and is overwritten with the wheel selection just before the
     * request, so the success listener saves exactly what was sent.
     */
    String time;

    AbstractWheel hours;
    AbstractWheel mins;
    NumericWheelAdapter hoursAdapter;
    NumericWheelAdapter minsAdapter;

    TimeZonePopupWindow timeZoneWindow;

    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_birthday_time_edit, container, false);


        timeZone = LocalUserInfo.getInstance().getUser().birthtz;
        time = LocalUserInfo.getInstance().getUser().birthtm;

        timeZoneWindow = new TimeZonePopupWindow(getActivity(), timeZoneCallback, timeZone);
        initView();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_imageview:
                // The adapters format with "%02d", so hour 9 and minute 5 give "09:05:00".
                time = hoursAdapter.getItemText(hours.getCurrentItem()) + ":" + minsAdapter.getItemText(mins.getCurrentItem()) + ":00";
                SSUtils.showProgressDialog(getActivity(), "");
                UserRequest.editBirthdayTimeAndZone(time, timeZone, timeAndZoneListener);
                break;
            case R.id.time_zone_textview:
                // The popup is anchored to the root R.id.main view, bottom centre.
                timeZoneWindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    private RequestListener timeAndZoneListener = new RequestListener() {
        @Override
        public void requestSuccess(JSONObject response) {
            // optString yields an empty string when "err" is absent, which counts as success.
            if (!TextUtils.isEmpty(response.optString("err"))) {
                SSUtils.showToast(response.optString("err"));
            } else {
                LocalUserInfo.getInstance().getUser().birthtm = time;
				LocalUserInfo.getInstance().getUser().birthtz = timeZone;
				LocalUserInfo.getInstance().setRegist(false);
                getHandler().sendEmptyMessage(18);
            }
            // Runs in both branches, so the progress dialog always closes on a reply.
            SSUtils.dismissDialog();
        }

        @Override
        public void requestError(VolleyError error) {
            SSUtils.dismissDialog();
        }
    };

    private TimeZoneCallback timeZoneCallback = new TimeZoneCallback() {
        @Override
        public void setItem(String cityName, int timeZone) {
            // Qualified because the callback parameter shadows the field.
            BirthdayTimeEditFragment.this.timeZone = timeZone;
            timeZoneTV.setText(cityName);
        }
    };

    private void initView() {
        // Views must be bound first, since the setup methods use the wheels and label.
        findViewById();
        setupHours();
        setupMins();
        setupTimeZoneTV();
    }

    private void setupHours() {
        String hoursStr = time;
        hoursAdapter = new NumericWheelAdapter(getActivity(), 0, 23, "%02d");
        hours.setVisibleItems(5);
        hours.setViewAdapter(hoursAdapter);
        hours.setCyclic(true);
        if (!TextUtils.isEmpty(hoursStr)) {
            // Takes the first two characters as the hour: "07:30:00" gives 7, which is also the
            // wheel index because the range starts at 0.
            hoursStr = hoursStr.substring(0, 2);
            hours.setCurrentItem(Integer.parseInt(hoursStr));
        } else {
            // With no stored time the wheel starts at the current hour.
            int curHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            hours.setCurrentItem(curHours);
        }
    }

    private void setupMins() {
        String minsStr = time;
        minsAdapter = new NumericWheelAdapter(getActivity(), 0, 59, "%02d");
        mins.setVisibleItems(5);
        mins.setViewAdapter(minsAdapter);
        mins.setCyclic(true);
        if (!TextUtils.isEmpty(minsStr)) {
            // Characters 3 and 4 hold the minutes: "07:30:00" gives 30.
            minsStr = minsStr.substring(3, 5);
            mins.setCurrentItem(Integer.parseInt(minsStr));
        } else {
            int curMins = Calendar.getInstance().get(Calendar.MINUTE);
            mins.setCurrentItem(curMins);
        }
    }

    private void setupTimeZoneTV() {
        // Shows the zone name at the popup adapter's index for the current zone.
        timeZoneTV.setText(timeZoneWindow.getAdapter().getTimeZone(timeZoneWindow.getAdapter().getNowTiemZoneIndex()));
    }

    private void findViewById() {
        hours = (AbstractWheel) view.findViewById(R.id.hour);
        mins = (AbstractWheel) view.findViewById(R.id.mins);
        timeZoneTV = (TextView) view.findViewById(R.id.time_zone_textview);
        timeZoneTV.setOnClickListener(this);
        view.findViewById(R.id.confirm_imageview).setOnClickListener(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
