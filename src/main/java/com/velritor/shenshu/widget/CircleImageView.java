/*
 * onDraw is the only drawing path: with no drawable it draws nothing, otherwise it takes the
 * circle from the view size minus padding and fills it through one reused Paint. A ColorDrawable
 * gives a flat colour; any other drawable is read as a BitmapDrawable and drawn through a
 * BitmapShader placed by shaderMatrix. The paint and matrix are fields so every frame reuses them.
 */
package com.velritor.shenshu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * scaled to cover the circle (centre crop) and a ColorDrawable fills it.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle fits the shorter side, e.g. a 100×80 content area gives radius 40, centred
		// inside the padding.
		float radius = Math.min(width, height) / 2f;

		// The paint is shared between frames, so a shader left from an earlier bitmap would
		// otherwise override the flat colour.
		paint.setShader(null);
		if (drawable instanceof ColorDrawable) {
			ColorDrawable colorDrawable = (ColorDrawable) drawable;
			paint.setColor(colorDrawable.getColor());
			canvas.drawCircle(cx, cy, radius, paint);
			return;
		}

		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Centre crop: the bitmap's shorter side fills the circle's diameter.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		// E.g. content 100×100 with no padding and a 200×100 bitmap: scale = max(0.5, 1.0) = 1, dx
		// = 50 − 100 = −50, dy = 0, so the bitmap's middle 100 pixels sit under the circle.
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		// CLAMP repeats the edge pixels, though with centre crop the circle stays inside the
		// scaled bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		// The paint's alpha still applies under a shader, so an opaque colour undoes any
		// translucent colour left by a ColorDrawable frame.
		paint.setColor(Color.BLACK);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

}
