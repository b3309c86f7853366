/*
 * Bottom popup that offers two photo choices. Both send their clicks to the caller's listener,
 * which must tell them apart by view id, while the cancel item only dismisses the popup. The
 * window fills the width, takes focus, lets the soft keyboard resize it, and closes on a touch
 * release above the panel.
 */
package com.velritor.shenshu.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velritor.shenshu.R;

public class SelectPicPopupWindow extends PopupWindow {

	private TextView takePhoto, pickPhoto, cancel;
	private View view;
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick){
		super(context);
		view = View.inflate(context, R.layout.dialog_select_pic, null);
		takePhoto = (TextView) view.findViewById(R.id.take_photo_view);
		pickPhoto = (TextView) view.findViewById(R.id.pick_photo_view);
		cancel = (TextView) view.findViewById(R.id.cancel_view);

		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		takePhoto.setOnClickListener(itemsOnClick);
		pickPhoto.setOnClickListener(itemsOnClick);
		// 设置视图
		setContentView(view);
		/* 设置弹出窗口特征 */
		// 设置弹出窗体的宽和高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		view.setOnTouchListener(new View.OnTouchListener() {

			// Returns true so that every touch on the root view is consumed. Presses and moves do
			// nothing, and only a release whose y lies above the panel's top edge dismisses the
			// popup.
			public boolean onTouch(View v, MotionEvent event) {

				int panelTop = view.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<panelTop){
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
