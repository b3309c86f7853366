/*
 * Lets the user choose a birth place on an AMap 2D map and saves its coordinates. onCreate parses
 * the stored latitude and longitude strings into birthla and birthlg, and setupMapView places a
 * single draggable marker there. A finished drag or a tap on the map overwrites those fields. The
 * confirm button sends them with UserRequest.editBirthdayLocation; on success they are written
 * back to the user as strings and message 18 is posted through the host's handler. The fragment
 * forwards its lifecycle calls to the MapView.
 */
package com.velritor.shenshu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

public class BirthdayLocationFragment extends SupportMapFragment implements AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener, View.OnClickListener{
	
	private View view;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Current choice, updated by drag and tap; it is sent only on confirm and copied to the user
	 * only after the server accepts it.
	 */
	private double birthla, birthlg;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both stored values must parse as numbers; parseDouble throws on null or non-numeric
		// text.
		birthlg = Double.parseDouble(LocalUserInfo.getInstance().getUser().birthlg);
		birthla = Double.parseDouble(LocalUserInfo.getInstance().getUser().birthla);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_birthday_location, container, false);
		initView();
		// MapView needs this call, and the onResume, onPause, onSaveInstanceState and onDestroy
		// forwards below, to manage its own state.
		mapView.onCreate(savedInstanceState);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_imageview:
			SSUtils.showProgressDialog(getActivity(), "");
			// Longitude is passed before latitude; concatenation turns each double into its string
			// form, so 39.9 becomes "39.9".
			UserRequest.editBirthdayLocation(birthlg + "", birthla + "", birthdayLocationListener);
			break;
		default:
			break;
		}
	}
	
	RequestListener birthdayLocationListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			if(TextUtils.isEmpty(json.optString("err"))){
				LocalUserInfo.getInstance().getUser().birthla = birthla + "";
				LocalUserInfo.getInstance().getUser().birthlg = birthlg + "";
				// tell the host activity that the user info was edited
				getHandler().sendEmptyMessage(18);
			} else {
				SSUtils.showToast(json.optString("err"));
			}
			SSUtils.dismissDialog();
		}

		@Override
		public void requestError(VolleyError error) {
			SSUtils.dismissDialog();
		}
	};

	private void initView(){
		findViewById();
		setupMapView();
	}
	
	private void setupMapView(){
		if(aMap == null){
			aMap = mapView.getMap();
		}
		// clear removes any marker left from an earlier view creation, so only one marker shows.
		aMap.clear();
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				L.e("onCameraChangeFinish : " + position);
			}
			
			@Override
			public void onCameraChange(CameraPosition position) {
				L.e("onCameraChange : " + position);
			}
		});
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		aMap.getUiSettings().setZoomPosition(4);
		L.e("zoom : " + aMap.getMaxZoomLevel() + " | " + aMap.getMinZoomLevel());
		
		
		MarkerOptions mo = new MarkerOptions();
		mo.draggable(true);
		// LatLng takes latitude first, the reverse of the request's argument order.
		LatLng latLng = new LatLng(birthla, birthlg);
		mo.position(latLng);
		aMap.addMarker(mo);
	}
	
	private void findViewById(){
		mapView = (MapView) view.findViewById(R.id.map);
		((ImageView)view.findViewById(R.id.confirm_imageview)).setOnClickListener(this);
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Only the drop position is kept; onMarkerDrag ignores the intermediate positions.
		birthla = marker.getPosition().latitude;
		birthlg = marker.getPosition().longitude;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMapClick(LatLng latlan) {
		// A tap replaces the marker rather than moving it: clear wipes all overlays, then a new
		// draggable marker is placed at the tapped point and its coordinates become the pending
		// choice.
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
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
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
