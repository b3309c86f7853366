package com.velritor.shenshu.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.velritor.shenshu.R;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像。
 * Shows the picture at the "image-path" extra, turns it by 90° with the rotate buttons, and on save
 * cuts the largest centred part of aspectX:aspectY from it, writes that back over image-path as a
 * JPEG and returns RESULT_OK with "image-path". Discard (or back) returns RESULT_CANCELED.
 * "scale" true lets the preview enlarge a small picture to fill the screen.
 */
public class CropImage extends Activity implements OnClickListener {

	/** Longest side a picture is decoded at, so a camera photo does not fill the memory. */
	private static final int MAX_SIZE = 2048;

	private ImageView imageIV;

	private String imagePath;
	private boolean scale;
	private int aspectX;
	private int aspectY;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image-path");
		scale = intent.getBooleanExtra("scale", true);
		aspectX = intent.getIntExtra("aspectX", 0);
		aspectY = intent.getIntExtra("aspectY", 0);

		bitmap = decodeBitmap(imagePath);
		if (bitmap == null) {
			SSUtils.showToast("图片无法打开");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			rotate(-90);
			break;
		case R.id.rotateRight:
			rotate(90);
			break;
		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.save:
			save();
			break;
		}
	}

	private void initView() {
		findViewById();
		imageIV.setScaleType(scale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
		imageIV.setImageBitmap(bitmap);
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageIV.setImageBitmap(bitmap);
	}

	private void save() {
		Bitmap cropped = crop(bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			L.e("CropImage save : " + e.toString());
			SSUtils.showToast("保存失败");
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e("CropImage close : " + e.toString());
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("image-path", imagePath);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The largest centred part with the asked aspect; the whole picture when no aspect was given.
	 */
	private Bitmap crop(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			return src;
		}
		int cropWidth = width;
		int cropHeight = height;
		if ((long) width * aspectY > (long) height * aspectX) {
			cropWidth = (int) ((long) height * aspectX / aspectY);
		} else {
			cropHeight = (int) ((long) width * aspectY / aspectX);
		}
		cropWidth = Math.max(1, cropWidth);
		cropHeight = Math.max(1, cropHeight);
		return Bitmap.createBitmap(src, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	private Bitmap decodeBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private void findViewById() {
		imageIV = (ImageView) findViewById(R.id.image);

		View rotateLeftV = findViewById(R.id.rotateLeft);
		rotateLeftV.setOnClickListener(this);
		View rotateRightV = findViewById(R.id.rotateRight);
		rotateRightV.setOnClickListener(this);
		View discardV = findViewById(R.id.discard);
		discardV.setOnClickListener(this);
		View saveV = findViewById(R.id.save);
		saveV.setOnClickListener(this);
	}
}
