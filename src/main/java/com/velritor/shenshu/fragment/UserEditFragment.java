/*
 * Shows the signed-in user's avatar, name, constellation and sex from the user held by
 * LocalUserInfo, and lets them replace the avatar. The fields are drawn at once from that cached
 * user, then redrawn when UserRequest.info replies. A new avatar comes from the camera or the
 * gallery into the shared temp file mFileTemp, goes through CropImage, is uploaded with
 * UserRequest.photo, and is then registered with UserRequest.editPhoto before the head view
 * reloads. Taps on the name, sex and birth rows only post message codes to the Handler the host
 * passes in through setHandler.
 */
package com.velritor.shenshu.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.LocalUserInfo;
import com.velritor.shenshu.bean.UserBean;
import com.velritor.shenshu.commons.InternalStorageContentProvider;
import com.velritor.shenshu.request.UserRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.CropImage;
import com.velritor.shenshu.views.SelectPicPopupWindow;
import com.velritor.shenshu.volleymanager.ImageCacheManager;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 修改资料。
 * 
 */
public class UserEditFragment extends Fragment implements
		OnClickListener {

	/**
	 * Set by the host through setHandler; onClick posts to it for the name, sex and birth rows, so
	 * it has to be set before those rows are tapped.
	 */
	private Handler handler;
	
	private View view;
	
	private CircleImageView headIV;
	
	private TextView nameTV;			//名字
	private TextView sexTV;				//性别
	private TextView conTV;				//星座
	/**
	 * Holds the "photo" value from the upload reply until editPhotoListener succeeds; only then is
	 * it copied into the shared user.
	 */
	String photoFile;

	/**
	 * Replaces the shared user and redraws all four fields only when the reply has no "err" text;
	 * on failure the fields keep the values drawn from the cached user.
	 */
	private RequestListener infoListener = new RequestListener() {
		
		@Override
		public void requestSuccess(JSONObject obj) {
			if(TextUtils.isEmpty(obj.optString("err"))) {
				L.e(obj.toString());
				UserBean userBean = new UserBean();
				userBean.parse(obj.optJSONObject("user"));
				LocalUserInfo.getInstance().setUser(userBean);
				
				setupHeadIV();
				setupNameTV();
				setupConTV();
				setupSexTV();
			}
		}
		
		@Override
		public void requestError(VolleyError error) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the temp file to hold data
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			mFileTemp = new File(Environment.getExternalStorageDirectory(), 
					TEMP_PHOTO_FILE_NAME);
		else
			mFileTemp = new File(this.getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_edit, container, false);
		
		// Draws from the cached user right away, so LocalUserInfo must already hold a user; the
		// info request below refreshes the fields when it returns.
		initView();
		
		UserRequest.info(infoListener);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_layout:
		// Both the head row and the image itself open the picker popup, anchored at the bottom of
		// the R.id.main view.
		case R.id.head_imageview:			//编辑头像 
			selectPicWindow = new SelectPicPopupWindow(this.getActivity(), itemsOnClick);
			selectPicWindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.name_layout:				//编辑名字
			// The fragment does nothing else with these taps; the host's handler decides what
			// codes 15, 17 and 18 lead to.
			getHandler().sendEmptyMessage(15);
			break;
		case R.id.sex_layout:				//编辑性别
			getHandler().sendEmptyMessage(17);
			break;
		case R.id.birth_layout:				//编辑生日
			getHandler().sendEmptyMessage(18);
			break;
		}
	}
	
	/**
	 * Created anew on each head tap; itemsOnClick dismisses it before acting on the choice.
	 */
	SelectPicPopupWindow selectPicWindow;

	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			// 隐藏弹出窗口
			selectPicWindow.dismiss();
			switch (v.getId()) {
			case R.id.take_photo_view:
				takePicture();
				break;
			// The gallery result comes back to onActivityResult under REQUEST_CODE_GALLERY, where
			// the picked content is copied into mFileTemp.
			case R.id.pick_photo_view:
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * The camera writes to mFileTemp when external storage is mounted, otherwise to the
	 * InternalStorageContentProvider URI. If no app can take the picture, the error is logged and
	 * nothing else happens.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each step goes on only when its result is RESULT_OK; a cancel at any step just ends the
		// flow.
		if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				startCropImage();
			}
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The picked content is copied into mFileTemp so that crop and upload both
					// work on the same file path; any exception is logged and cropping is skipped.
					InputStream inputStream = this.getActivity().getContentResolver().openInputStream(intent.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					Log.e("", "Error while creating temp file", e);
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// The crop result must carry "image-path" to go on, but the upload reads mFileTemp
				// itself. The progress dialog shown here is closed by the upload listeners or by
				// the image load.
				String path = intent.getStringExtra("image-path");
				if (path == null)  return;
				SSUtils.showProgressDialog(this.getActivity(), "");
				UserRequest.photo(mFileTemp.getPath(), photoListener);
			}
		}
	}
	
	/**
	 * First upload step. On success it keeps "photo" and sends "file" to editPhoto, leaving the
	 * dialog open. On an error reply or a failed request the dialog is closed.
	 */
	private RequestListener photoListener = new RequestListener() {
		
		@Override
		public void requestSuccess(JSONObject obj) {
			L.e("photoListener 1 : " + obj.toString());
			if(TextUtils.isEmpty(obj.optString("err"))) {
				photoFile = obj.optString("photo");
				UserRequest.editPhoto(obj.optString("file"), editPhotoListener);
			} else {
				SSUtils.showToast(obj.optString("err"));
				SSUtils.dismissDialog();
			}
		}
		
		@Override
		public void requestError(VolleyError error) {
			L.e("photoListener : " + error.toString());
			SSUtils.dismissDialog();
		}
	};
	
	/**
	 * Second step: writes photoFile into the shared user and reloads the head view, then closes
	 * the dialog whatever the reply.
	 */
	private RequestListener editPhotoListener = new RequestListener() {
		
		@Override
		public void requestSuccess(JSONObject obj) {
			L.e("photoListener 2 : " + obj.toString());
			if(TextUtils.isEmpty(obj.optString("err"))) {
				LocalUserInfo.getInstance().getUser().photo = photoFile;
				setupHeadIV();
			} else {
				SSUtils.showToast(obj.optString("err"));
			}
			SSUtils.dismissDialog();
		}
		
		@Override
		public void requestError(VolleyError error) {
			L.e("photoListener : " + error.toString());
			SSUtils.dismissDialog();
		}
	};
	
	/**
	 * Asks the crop screen for a scaled 1:1 crop of the temp file.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this.getActivity(), CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1)  {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	private void initView() {
		findViewById();
		setupHeadIV();
		setupNameTV();
		setupConTV();
		setupSexTV();
	}
	
	/**
	 * Loads only when the user has a photo path, which is appended to a fixed host prefix. The tag
	 * keeps the most recent URL, so a late reply for an older URL does not replace the image. Both
	 * callbacks close any progress dialog still showing.
	 */
	private void setupHeadIV() {
		if(!TextUtils.isEmpty(LocalUserInfo.getInstance().getUser().photo)) {
			String url = "https://api.service.example" + LocalUserInfo.getInstance().getUser().photo;
			headIV.setTag(url);
			ImageCacheManager.loadImage(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					SSUtils.dismissDialog();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if(response.getBitmap() != null && headIV.getTag().equals(response.getRequestUrl()))
						headIV.setImageBitmap(response.getBitmap());
					SSUtils.dismissDialog();
				}
			});
		}
	}
	
	private void setupNameTV() {
		nameTV.setText(LocalUserInfo.getInstance().getUser().acc);
	}
	
	private void setupConTV() {
		conTV.setText(LocalUserInfo.getInstance().getUser().con);
	}
	
	private void setupSexTV() {
		// SSUtils.getSex turns the stored gender value into display text.
		sexTV.setText(SSUtils.getSex(LocalUserInfo.getInstance().getUser().gender));
	}
	
	private File mFileTemp;
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * These codes tell apart the three activity results handled in onActivityResult.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	/**
	 * Binds the three text views and sends clicks from the head image and the four row layouts to
	 * onClick. The birth row has no text view bound here.
	 */
	private void findViewById() {
		
		sexTV = (TextView) view.findViewById(R.id.sex_textview);
		nameTV = (TextView) view.findViewById(R.id.name_textview);
		conTV = (TextView) view.findViewById(R.id.con_textview);
		
		headIV = (CircleImageView) view.findViewById(R.id.head_imageview);
		headIV.setOnClickListener(this);
		
		RelativeLayout headL = (RelativeLayout) view.findViewById(R.id.head_layout);
		headL.setOnClickListener(this);
		
		RelativeLayout nameL = (RelativeLayout) view.findViewById(R.id.name_layout);
		nameL.setOnClickListener(this);
		RelativeLayout sexL = (RelativeLayout) view.findViewById(R.id.sex_layout);
		sexL.setOnClickListener(this);
		RelativeLayout birthL = (RelativeLayout) view.findViewById(R.id.birth_layout);
		birthL.setOnClickListener(this);
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
