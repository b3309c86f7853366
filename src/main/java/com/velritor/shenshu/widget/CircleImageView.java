package com.velritor.shenshu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable inside the largest circle that fits the view. A bitmap is
 * scaled to cover the circle (centre crop), a ColorDrawable fills it, and any other drawable is
 * first drawn to a bitmap of the view's size.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	/**
	 * Bitmap made from a drawable that is not a BitmapDrawable, kept while the drawable and the
	 * view size stay the same.
	 */
	private Bitmap cacheBitmap;
	private Drawable cacheDrawable;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;

		paint.setShader(null);
		paint.setAlpha(255);
		if (drawable instanceof ColorDrawable) {
			ColorDrawable colorDrawable = (ColorDrawable) drawable;
			paint.setColor(colorDrawable.getColor());
			canvas.drawCircle(cx, cy, radius, paint);
			return;
		}

		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		// Centre crop: the bitmap's shorter side fills the circle's diameter.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setColor(0xff000000);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (cacheBitmap != null && cacheDrawable == drawable && cacheBitmap.getWidth() == width
				&& cacheBitmap.getHeight() == height) {
			return cacheBitmap;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		cacheBitmap = bitmap;
		cacheDrawable = drawable;
		return bitmap;
	}

}
