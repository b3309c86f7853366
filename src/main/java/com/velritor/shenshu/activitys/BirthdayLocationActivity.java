/*
 * Lets the user pick a birth location on a map and saves it to the server. The user's stored
 * coordinates from LocalUserInfo seed birthla and birthlg and place one draggable marker. A map
 * tap or the end of a marker drag overwrites both fields, and the confirm button sends them
 * through UserRequest.editBirthdayLocation. The values are copied back into the local user, and
 * the screen closed, only when the reply carries no "err" text.
 */
package com.velritor.shenshu.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class BirthdayLocationActivity extends Activity implements
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener,
		View.OnClickListener {

	private MapView mapView;
	private AMap aMap;
	/**
	 * Latitude and longitude of the current pick. They start from the saved user and change on
	 * each tap and at each drag end, but not during a drag.
	 */
	private double birthla;
	private double birthlg;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_birthday_location);
		// Double.parseDouble throws if the stored string is null or not a number, so the user must
		// already hold both coordinates as numeric text.
		birthlg = Double.parseDouble(LocalUserInfo.getInstance().getUser().birthlg);

		birthla = Double.parseDouble(LocalUserInfo.getInstance().getUser().birthla);

		initView();
		// MapView needs the activity lifecycle forwarded to it: onCreate here, then onResume,
		// onPause, onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_imageview:
			// The dialog stays up until one of the listener callbacks dismisses it.
			SSUtils.showProgressDialog(this, "");

			// Both values go as decimal strings with longitude first; for example 116.4 and 39.9
			// are sent as "116.4" and "39.9".
			UserRequest.editBirthdayLocation(birthlg + "", birthla + "",
					birthdayLocationListener);
			break;
		case R.id.topbar_left_imageview:
			finish();
			break;
		}
	}

	RequestListener birthdayLocationListener = new RequestListener() {
		@Override
		public void requestSuccess(JSONObject json) {
			// optString returns an empty string when "err" is absent, so a missing or empty error
			// field counts as success.
			if (TextUtils.isEmpty(json.optString("err"))) {
				LocalUserInfo.getInstance().getUser().birthla = birthla + "";
				LocalUserInfo.getInstance().getUser().birthlg = birthlg + "";
				finish();
			} else {
				// The server's message is shown and the screen stays open, so the user can move
				// the marker and confirm again.
				SSUtils.showToast(json.optString("err"));
			}
			SSUtils.dismissDialog();
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}
	};

	private void initView() {
		findViewById();
		setupMapView();
	}

	private void setupMapView() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// clear removes any earlier marker, so only the seeded marker is on the map.
		aMap.clear();
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMapClickListener(this);// 设置点击事件监听器
		// Only the zoom is set here; the camera is not moved to the marker.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(5));

		MarkerOptions mo = new MarkerOptions();
		mo.draggable(true);
		LatLng latLng = new LatLng(birthla, birthlg);
		mo.position(latLng);
		aMap.addMarker(mo);
	}

	private void findViewById() {
		mapView = (MapView) findViewById(R.id.map);
		ImageView topbarLeftImageView = (ImageView) findViewById(R.id.topbar_left_imageview);
		topbarLeftImageView.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_imageview))
				.setImageResource(R.drawable.img_title_birthday_location);
		((ImageView) findViewById(R.id.confirm_imageview))
				.setOnClickListener(this);
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The pick is replaced only when the drag ends, with the marker's final position.
		birthla = marker.getPosition().latitude;
		birthlg = marker.getPosition().longitude;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng latlan) {
		// Clearing first keeps exactly one marker on the map. The new marker is draggable too, so
		// a later drag still updates the pick.
		aMap.clear();
		MarkerOptions mo = new MarkerOptions();
		mo.draggable(true);
		LatLng latLng = new LatLng(latlan.latitude, latlan.longitude);
		mo.position(latLng);
		aMap.addMarker(mo);

		birthla = latlan.latitude;
		birthlg = latlan.longitude;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mapView.onResume();
		// Music resumes here and pauses in onPause, so it plays only while this screen is in
		// front.
		BackgroundMusic.getInstance(App.getContext())
				.resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mapView.onPause();
		BackgroundMusic.getInstance(App.getContext())
				.pauseBackgroundMusic();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
