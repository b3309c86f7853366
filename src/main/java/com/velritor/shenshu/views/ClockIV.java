/*
 * Draws an analog clock by rotating three hand bitmaps about the view's centre over a frame
 * background. The constructor reads the current time into hand angles in degrees. start launches a
 * thread that posts a message every second to a handler, which flags a tick and invalidates the
 * view. The next onDraw draws the hands and then moves the time on one second. stop must follow
 * start, and calling start after stop creates a fresh thread.
 */
package com.velritor.shenshu.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velritor.shenshu.R;

import java.util.Calendar;

public class ClockIV extends ImageView {
	public ClockIV(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
		initDate();
		setBackgroundResource(R.drawable.img_clock_frame);
	}

	boolean isRun = false;

	private int secondOffset = 0;
	private int minuteOffset = 0;
	private float hourOffset = 0f;
	/** Set by each tick of the thread; the next draw moves the time on. */
	private boolean ticked = false;

	Bitmap hourHandBit, minuteHandBit, secondHandBit;

	TickThread tickThread;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 视图的中心坐标
		if (width == 0 || height == 0 || centerX == 0 || centerY == 0) {
			width = getWidth();
			height = getHeight();
			centerX = width / 2;
			centerY = height / 2;
		}

		Matrix secondMatrix = new Matrix();
		secondMatrix.setTranslate(centerX - secondHandBit.getWidth() / 2,
				centerY - secondHandBit.getHeight() / 2);
		// Subtracting 90 degrees turns each hand a quarter turn counterclockwise, so an offset of
		// 0 points up only if the bitmap draws its hand pointing right.
		secondMatrix.preRotate(secondOffset - 90, secondHandBit.getWidth() / 2,
				secondHandBit.getHeight() / 2);

		canvas.drawBitmap(secondHandBit, secondMatrix, null);

		// 2) minute hand
		Matrix minuteMatrix = new Matrix();
		minuteMatrix.setTranslate(centerX - minuteHandBit.getWidth() / 2,
				centerY - minuteHandBit.getHeight() / 2);
		minuteMatrix.preRotate(minuteOffset - 90, minuteHandBit.getWidth() / 2,
				minuteHandBit.getHeight() / 2);
		canvas.drawBitmap(minuteHandBit, minuteMatrix, null);

		// 3) hour hand
		Matrix hourMatrix = new Matrix();
		hourMatrix.setTranslate(centerX - hourHandBit.getWidth() / 2,
				centerY - hourHandBit.getHeight() / 2);
		hourMatrix.preRotate(hourOffset - 90, hourHandBit.getWidth() / 2,
				hourHandBit.getHeight() / 2);
		canvas.drawBitmap(hourHandBit, hourMatrix, null);
		// Time advances by one second on the first draw after each tick of the thread; redraws for
		// other reasons leave the hands where they are.
		if (!ticked)
			return;
		ticked = false;
		secondOffset += 6;
		// For example, a tick at 354 makes 360, which resets to 0 and moves the minute hand 6
		// degrees and the hour hand 0.5 degrees. hourOffset is never reduced, but a rotation past
		// 360 draws the same as its remainder.
		if (secondOffset == 360) {
			secondOffset = 0;
			minuteOffset += 6;
			// The hour hand turns 30 degrees an hour, half a degree each minute.
			hourOffset += 0.5f;
			if (minuteOffset == 360) {
				minuteOffset = 0;
			}
		}
	}

	float width;
	float height;
	float centerX;
	float centerY;

	public void start() {
		isRun = true;
		if (tickThread == null) {
			tickThread = new TickThread();
			tickThread.start();
		}
	}

	/**
	 * Call only after start, since tickThread is used without a null check.
	 */
	public void stop() {
		isRun = false;
		tickThread.interrupt();
		tickThread = null;
	}

	private class TickThread extends Thread {
		@Override
		public void run() {
			try {
				// stop clears isRun and interrupts the sleep, which ends the loop through the
				// catch.
				while (isRun) {
					sleep(1000);
					handler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Handler built without a looper binds to the thread that creates the view, so invalidate
	 * runs there and not on the tick thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ticked = true;
			invalidate();
		}
	};

	private void initBitmap() {
		if (hourHandBit == null)
			hourHandBit = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_clock_hour_hand);
		if (minuteHandBit == null)
			minuteHandBit = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_clock_minute_hand);
		if (secondHandBit == null)
			secondHandBit = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_clock_second_hand);
	}

	private void initDate() {
		secondOffset = getSecondOffset();
		minuteOffset = getMinuteOffset();
		hourOffset = getHourOffset();
	}

	private int getSecondOffset() {
		int second = Calendar.getInstance().get(Calendar.SECOND);
		return second * 6;
	}

	private int getMinuteOffset() {
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		return minute * 6;
	}

	private float getHourOffset() {
		float hour = Calendar.getInstance().get(Calendar.HOUR);
		// HOUR runs from 0 to 11, so each hour adds 30 degrees plus half a degree per minute; at
		// 3:20 this gives 90 + 10 = 100.
		return 30 * hour + 0.5f * (getMinuteOffset() / 6);
	}

}
