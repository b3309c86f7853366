/*
 * Reads its extras once in onCreate and decodes the picture into the bitmap field, which both the
 * rotate buttons and save work on. Each rotation replaces that field with a turned copy, so turns
 * add up and save crops whatever orientation is on screen. onClick routes the four buttons, which
 * the no-argument findViewById wires to this activity. onResume and onPause report the screen to
 * MobclickAgent and resume or pause the shared BackgroundMusic.
 */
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

import com.umeng.analytics.MobclickAgent;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.music.BackgroundMusic;
import com.velritor.shenshu.utils.L;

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
		// The same path is read here and overwritten by save, so the caller gets the cropped
		// picture back in its own file.
		imagePath = intent.getStringExtra("image-path");
		scale = intent.getBooleanExtra("scale", true);
		aspectX = intent.getIntExtra("aspectX", 0);
		aspectY = intent.getIntExtra("aspectY", 0);

		bitmap = BitmapFactory.decodeFile(imagePath);
		// initView needs both the layout set and the bitmap decoded, so it runs last.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		BackgroundMusic.getInstance(App.getContext()).resumeBackgroundMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BackgroundMusic.getInstance(App.getContext()).pauseBackgroundMusic();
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
		// CENTER_INSIDE only ever shrinks, so with scale false a picture smaller than the view
		// stays at its own size; FIT_CENTER scales up or down to fit.
		imageIV.setScaleType(scale ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
		imageIV.setImageBitmap(bitmap);
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A turn of ±90 swaps width and height, e.g. 800×600 becomes 600×800; filter true smooths
		// the resampling. Two right turns give 180°.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageIV.setImageBitmap(bitmap);
	}

	private void save() {
		try {
			// On an IOException the error is logged and no result is set, so the screen stays open
			// for another try.
			FileOutputStream out = new FileOutputStream(imagePath);
			// Quality 90 on the 0–100 JPEG scale.
			crop(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			L.e("CropImage save : " + e.toString());
			return;
		}
		Intent data = new Intent();
		data.putExtra("image-path", imagePath);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The largest centred part with the asked aspect.
	 */
	private Bitmap crop(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int cropWidth = width;
		int cropHeight = height;
		// Compares the two ratios without dividing. E.g. 1000×600 at 1:1: 1000 > 600, so cropWidth
		// = 600 and the cut starts at x = (1000 − 600) / 2 = 200, y = 0; a 600×1000 picture takes
		// the else branch instead, giving cropHeight 600 at y = 200.
		if (width * aspectY > height * aspectX) {
			cropWidth = height * aspectX / aspectY;
		} else {
			cropHeight = width * aspectY / aspectX;
		}
		return Bitmap.createBitmap(src, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}

	/**
	 * Shares its name with Activity.findViewById(int) but takes no arguments, so the calls inside
	 * resolve to the framework method; it needs setContentView to have run.
	 */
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
