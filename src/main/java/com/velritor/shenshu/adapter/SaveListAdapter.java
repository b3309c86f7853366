/*
 * Lists saved contacts and lets a row delete its contact on the server. getView reuses row views
 * through a ViewHolder kept in each view's tag, and binds each row's delete icon to the
 * ContactBean at that position. del shows a progress dialog, sends the delete and, on success,
 * removes the bean and refreshes. setList and setIsDel each call notifyDataSetChanged, so rows
 * redraw at once with the new list or icon visibility.
 */
package com.velritor.shenshu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.ContactBean;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.volleymanager.RequestListener;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the saved contacts: name and birth date. In delete mode each row shows a delete icon.
 * The adapter keeps the caller's list itself, so a deleted row also leaves the caller's list.
 */
public class SaveListAdapter extends BaseAdapter {

	private Context context;
	private List<ContactBean> list;
	/**
	 * False until setIsDel(true) is called, so the delete icons start hidden.
	 */
	private boolean isDel;

	public SaveListAdapter(Context context, List<ContactBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ContactBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public boolean isDel() {
		return isDel;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a delete the rows below it take new ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the three child views are found
		// once and cached in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_save_list, null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_info_textview);
			holder.birthTV = (TextView) convertView.findViewById(R.id.birth_info_textview);
			holder.delIV = (ImageView) convertView.findViewById(R.id.del_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactBean bean = list.get(position);
		holder.nameTV.setText(bean.name);
		holder.birthTV.setText(bean.birthdt);
		holder.delIV.setVisibility(isDel ? View.VISIBLE : View.GONE);
		// Each bind sets a new listener, so a reused row deletes the bean at its current position,
		// not the one it showed before.
		holder.delIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del(bean);
			}
		});
		return convertView;
	}

	/**
	 * Asks the server to delete the contact and drops its row once the reply has no err.
	 */
	private void del(final ContactBean bean) {
		SSUtils.showProgressDialog(context, "");
		UserRequest.contactDel(bean.id, new RequestListener() {

			@Override
			public void requestSuccess(JSONObject json) {
				L.e("contactDel : " + json.toString());
				// optString gives an empty string for a missing err, so a reply without that field
				// counts as success.
				if (TextUtils.isEmpty(json.optString("err"))) {
					list.remove(bean);
					notifyDataSetChanged();
				} else {
					SSUtils.showToast(json.optString("err"));
				}
				SSUtils.dismissDialog();
			}

			@Override
			public void requestError(VolleyError error) {
				SSUtils.showToast("删除失败，请检查网络");
				SSUtils.dismissDialog();
			}
		});
	}

	static class ViewHolder {
		TextView nameTV;
		TextView birthTV;
		ImageView delIV;
	}

}
