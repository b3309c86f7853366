/*
 * Shows the saved contacts returned by UserRequest.contactlist and turns taps into messages for
 * the Handler set through setHandler. onCreateView builds the adapter around an empty list, shows
 * a progress dialog and requests the contacts. The response replaces list and hands it to the
 * adapter. The adapter's delete flag decides what a tap does, and rightClick toggles that flag
 * only while the list has entries.
 */
package com.velritor.shenshu.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.adapter.SaveListAdapter;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.bean.ContactBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.result.ContactsResult;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaveListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listview;
	private SaveListAdapter adapter;
	private View view;
	private List<ContactBean> list = new ArrayList<ContactBean>();
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance and shown on every onCreateView. Both branches of
		// contactlistListener dismiss it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
	};

	ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_save_list, container, false);
		initView();
		dialog.show();
		getSaveInfo();
		return view;
	}

	private void getSaveInfo() {
		UserRequest.contactlist(contactlistListener);
	}

	RequestListener contactlistListener = new RequestListener() {

		@Override
		public void requestSuccess(JSONObject json) {
			L.e("contactlistListener : " + json.toString());
			if (TextUtils.isEmpty(json.optString("err"))) {
				ContactsResult result = new ContactsResult();
				result.parse(json);
				// list and the adapter's list have to stay the same object, because onItemClick
				// indexes list with the adapter position.
				list = result.contacts;
				adapter.setList(list);
			} else {
				SSUtils.showToast(json.optString("err"));
			}
			dialog.dismiss();
		}

		@Override
		public void requestError(VolleyError error) {
			dialog.dismiss();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// In delete mode a tap records the contact id as the one being edited and sends message
		// 16. Otherwise it sends message 28, carrying a CalculationBean built from the contact's
		// birthdt with isAnim off.
		if (adapter.isDel()) {
			SSUtils.saveEdit(true);
			SSUtils.saveEditId(list.get(position).id);
			L.e("SSUtils.saveEdit = "+ SSUtils.isEdit());
			Message msg = new Message();
			msg.what = 16;
			getHandler().sendMessage(msg);
		} else {
			CalculationBean calculation = new CalculationBean(list.get(position).birthdt);
			calculation.isAnim = false;
			Message msg = new Message();
			msg.what = 28;
			msg.obj = calculation;
			getHandler().sendMessage(msg);
		}
	}

	private void initView() {
		findViewById();
		setupListview();
	}

	private void setupListview() {
		adapter = new SaveListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void rightClick() {
		setDel(!isDel());
	}

	public boolean isDel() {
		// With no contacts (null or empty list), delete mode reads as off and setDel does nothing,
		// so rightClick has no effect until data arrives.
		if (list == null || list.isEmpty()) {
			return false;
		}
		return adapter.isDel();
	}

	public void setDel(boolean isDel) {
		if (list == null || list.isEmpty()) {
			return;
		}
		adapter.setIsDel(isDel);
	}
}
