/*
 * Draws nine points in a 3x3 layout joined by twenty straight segments, dims or brightens each
 * segment by which point groups are filled, and can grow the segments one after another as an
 * animation. setLine turns a per-point count array into twelve group flags in lines, restarts the
 * step state and computes every segment's end coordinates with initXY from the icon size chosen
 * for each point. onDraw then draws steps position down to 1; the one step still marked in isAnims
 * grows through the shared offsetX, offsetY and offsetFloat until finishStep moves position on,
 * and invalidate repeats this until step 20 is whole. setCircleIndexs and setHexagramIndexs only
 * take effect at the next setLine, and setAnim picks animated or immediate drawing for the next
 * setLine or redraw. getLineId maps a touch point to the same group ids that getPainColor uses.
 */
package com.velritor.shenshu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velritor.shenshu.App;
import com.velritor.shenshu.R;

/**
 * 九线图，类似九宫图
 */
public class Line9View extends ImageView {
	/**
	 * Only the width and height of these bitmaps are read in this class; pointBit's width sets the
	 * margin mwh and defaultBit is the fallback size for any unknown icon index.
	 */
	private Bitmap pointBit;// 默认点
	private Bitmap defaultBit;// 默认看法
	/**
	 * Chosen per point by circleIndexs values 1 to 5 in getWhl.
	 */
	private Bitmap bitC1, bitC2, bitC3, bitC4, bitC5;
	/**
	 * Chosen per point by hexagramIndexs values 1 or 2 in getWhh.
	 */
	private Bitmap bitH1, bitH2;
	/**
	 * Width of pointBit, set in the constructor; each point centre sits mwh/2 in from the nearest
	 * edges, so it is the outer margin of the whole figure.
	 */
	private float mwh = 0;
	private Paint paint;

	/**
	 * Group flags, index 0 unused, indexes 1 to 12 matching the ids passed to getPainColor and
	 * returned by getLineId; setLine sets them and a true group is drawn opaque once animation is
	 * off.
	 */
	private boolean[] lines = { false, false, false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Indexed by point number 1 to 9, with index 0 unused. A value of 1 to 5 sizes that point by
	 * bitC1 to bitC5; any other value uses defaultBit.
	 */
	private int[] circleIndexs = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Indexed by point number 1 to 9, with index 0 unused. A value of 1 or 2 sizes that point by
	 * bitH1 or bitH2; any other value uses defaultBit.
	 */
	private int[] hexagramIndexs = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Ranges 1 to 20 while drawing; onDraw draws every step from this value down to 1, and
	 * finishStep advances it.
	 */
	private int position = 1;// 当前动画事件
	/**
	 * True while steps are still growing; onDraw turns it off after the last step and getPainColor
	 * keeps every segment faint while it is on.
	 */
	private boolean isAnim = false;

	/**
	 * One flag per draw step, index 0 unused and 1 to 20 matching the switch cases in onDraw; true
	 * means the step still grows, false means it is drawn at full length.
	 */
	private boolean[] isAnims = { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true };

	/**
	 * Start and end points of the six same-x segments, two per column of points; initXY fills them
	 * and the draw methods and getLineId read them.
	 */
	private float line12StartX = 0, line12StartY = 0, line12EndX = 0, line12EndY = 0, line23StartX = 0, line23StartY = 0, line23EndX = 0, line23EndY = 0, line45StartX = 0, line45StartY = 0, line45EndX = 0, line45EndY = 0, line56StartX = 0, line56StartY = 0, line56EndX = 0, line56EndY = 0,
			line78StartX = 0, line78StartY = 0, line78EndX = 0, line78EndY = 0, line89StartX = 0, line89StartY = 0, line89EndX = 0, line89EndY = 0;

	/**
	 * Start and end points of the six same-y segments that join points 1-4-7, 2-5-8 and 3-6-9.
	 */
	private float line14StartX = 0, line14StartY = 0, line14EndX = 0, line14EndY = 0, line47StartX = 0, line47StartY = 0, line47EndX = 0, line47EndY = 0, line25StartX = 0, line25StartY = 0, line25EndX = 0, line25EndY = 0, line58StartX = 0, line58StartY = 0, line58EndX = 0, line58EndY = 0,
			line36StartX = 0, line36StartY = 0, line36EndX = 0, line36EndY = 0, line69StartX = 0, line69StartY = 0, line69EndX = 0, line69EndY = 0;

	/**
	 * Start and end points of the eight 45-degree segments, four through point 5 and four joining
	 * the edge midpoints 2, 4, 6 and 8.
	 */
	private float line15StartX = 0, line15StartY = 0, line15EndX = 0, line15EndY = 0, line59StartX = 0, line59StartY = 0, line59EndX = 0, line59EndY = 0, line24StartX = 0, line24StartY = 0, line24EndX = 0, line24EndY = 0, line68StartX = 0, line68StartY = 0, line68EndX = 0, line68EndY = 0,
			line26StartX = 0, line26StartY = 0, line26EndX = 0, line26EndY = 0, line48StartX = 0, line48StartY = 0, line48EndX = 0, line48EndY = 0, line35StartX = 0, line35StartY = 0, line35EndX = 0, line35EndY = 0, line57StartX = 0, line57StartY = 0, line57EndX = 0, line57EndY = 0;

	/**
	 * Used to project a radius onto each axis where a 45-degree segment leaves a round icon:
	 * 0.7071 times the radius.
	 */
	double sin45 = Math.sin(Math.PI / 4.0);
	float offset = 0;
	/**
	 * Distance the currently growing segment has advanced on each axis; shared by all draw
	 * methods, so only one segment may grow at a time, and finishStep resets them.
	 */
	float offsetX = 0, offsetY = 0;
	/**
	 * Per-frame advance of the growing segment; 0 means it has not yet been computed for that
	 * segment, which is why finishStep sets it back to 0.
	 */
	float offsetFloat = 0;
	/**
	 * Number of increments a segment is divided into; five increments plus the frame that
	 * overshoots give about six frames per segment.
	 */
	float growSteps = 5;
	/**
	 * Half-width of the touch band around each segment in getLineId, in the same units as the
	 * touch coordinates.
	 */
	float touchWidth = 15;

	public Line9View(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the next line, which reads pointBit's width.
		initBitmap();
		mwh = pointBit.getWidth();
		// 计算偏移
		offset = (mwh / 2) * (float) sin45;
		// 初始化画笔
		paint = new Paint();
		// getPainColor sets its own color and alpha on every call, so this color is replaced
		// before any segment is drawn.
		paint.setColor(this.getResources().getColor(R.color.text_red));
		// Stroke is one percent of the screen width, e.g. 10.8 on a 1080-wide screen.
		paint.setStrokeWidth(App.getScreenWidth() / 100.0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No case breaks before case 1, so execution falls through from position down to step 1:
		// at position 3 it draws 4-5, then 2-3, then 1-2. Steps 1-6 are the same-x segments, 7-12
		// the same-y ones, 13-20 the diagonals. Only the step at position can still be growing,
		// because every lower step was marked done by finishStep.
		switch (position) {
		case 20:
			drawLine48(canvas, 20);// 对角线
		case 19:
			drawLine26(canvas, 19);// 对角线
		case 18:
			drawLine68(canvas, 18);// 对角线
		case 17:
			drawLine24(canvas, 17);// 对角线
		case 16:
			drawLine57(canvas, 16);// 对角线
		case 15:
			drawLine35(canvas, 15);// 对角线
		case 14:
			drawLine59(canvas, 14);// 对角线
		case 13:
			drawLine15(canvas, 13);// 对角线
		case 12:
			drawLine69(canvas, 12);
		case 11:
			drawLine36(canvas, 11);
		case 10:
			drawLine58(canvas, 10);
		case 9:
			drawLine25(canvas, 9);
		case 8:
			drawLine47(canvas, 8);
		case 7:
			drawLine14(canvas, 7);
		case 6:
			drawLine89(canvas, 6);
		case 5:
			drawLine78(canvas, 5);
		case 4:
			drawLine56(canvas, 4);
		case 3:
			drawLine45(canvas, 3);
		case 2:
			drawLine23(canvas, 2);
		case 1:
			drawLine12(canvas, 1);
			break;
		default:
			break;
		}

		// 持续绘制动画线
		if (isAnim && position < isAnims.length) {
			// Requests the next frame so the growing segment advances; without it the animation
			// would stop after one frame.
			invalidate();
		}

		// When the last segment (step 20) finishes, finishStep moves position to 21. Clamping it
		// back to 20 keeps the switch drawing all segments. One more redraw with isAnim false lets
		// getPainColor switch the groups set in lines to full opacity.
		if (position >= isAnims.length) {
			position = isAnims.length - 1;
			if (isAnim) {
				this.invalidate();
			}
			isAnim = false;
		}

	}

	/**
	 * 画点1-2线
	 */
	private void drawLine12(Canvas canvas, int index) {
		// Grows along Y by one step per frame. When the tip passes the end, finishStep advances to
		// the next step, and from then on this segment is drawn whole.
		if (isAnims[index]) {
			// Computed once per segment on its first frame: for a span from y 100 to y 200 this
			// gives 20.
			if (offsetFloat == 0) {
				offsetFloat = (line12EndY - line12StartY) / growSteps;
			}
			// Draws from the start down to the current tip. With start 100, end 200 and step 20
			// the tip is at 100, 120, ... 200 over six frames; after the sixth, offsetY is 120 and
			// 220 > 200 triggers finishStep.
			canvas.drawLine(line12StartX, line12StartY, line12EndX, line12StartY + offsetY, getPainColor(1));
			offsetY += offsetFloat;
			if (line12StartY + offsetY > line12EndY) {
				finishStep(index);
			}
		} else {
			// Step done: drawn at full length on every later frame.
			canvas.drawLine(line12StartX, line12StartY, line12EndX, line12EndY, getPainColor(1));
		}
	}

	/**
	 * 画点2-3线
	 */
	private void drawLine23(Canvas canvas, int index) {
		// Second half of the 1-2-3 group, sharing group 1's paint so both halves change opacity
		// together.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line23EndY - line23StartY) / growSteps;
			}
			canvas.drawLine(line23StartX, line23StartY, line23EndX, line23StartY + offsetY, getPainColor(1));
			offsetY += offsetFloat;
			if (line23StartY + offsetY > line23EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line23StartX, line23StartY, line23EndX, line23EndY, getPainColor(1));
		}
	}

	/**
	 * 画点4-5线
	 */
	private void drawLine45(Canvas canvas, int index) {
		// Group 2 covers points 4, 5 and 6; this step only starts once steps 1 and 2 have
		// finished.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line45EndY - line45StartY) / growSteps;
			}
			canvas.drawLine(line45StartX, line45StartY, line45EndX, line45StartY + offsetY, getPainColor(2));
			offsetY += offsetFloat;
			if (line45StartY + offsetY > line45EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line45StartX, line45StartY, line45EndX, line45EndY, getPainColor(2));
		}
	}

	/**
	 * 画点5-6线
	 */
	private void drawLine56(Canvas canvas, int index) {
		// Second segment of group 2, growing downward from just below point 5 to just above point
		// 6.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line56EndY - line56StartY) / growSteps;
			}
			canvas.drawLine(line56StartX, line56StartY, line56EndX, line56StartY + offsetY, getPainColor(2));
			offsetY += offsetFloat;
			if (line56StartY + offsetY > line56EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line56StartX, line56StartY, line56EndX, line56EndY, getPainColor(2));
		}
	}

	/**
	 * 画点7-8线
	 */
	private void drawLine78(Canvas canvas, int index) {
		// Group 3 covers points 7, 8 and 9.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line78EndY - line78StartY) / growSteps;
			}
			canvas.drawLine(line78StartX, line78StartY, line78EndX, line78StartY + offsetY, getPainColor(3));
			offsetY += offsetFloat;
			if (line78StartY + offsetY > line78EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line78StartX, line78StartY, line78EndX, line78EndY, getPainColor(3));
		}
	}

	/**
	 * 画点8-9线
	 */
	private void drawLine89(Canvas canvas, int index) {
		// Last same-x step; when it finishes, position moves to 7 and the same-y segments start.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line89EndY - line89StartY) / growSteps;
			}
			canvas.drawLine(line89StartX, line89StartY, line89EndX, line89StartY + offsetY, getPainColor(3));
			offsetY += offsetFloat;
			if (line89StartY + offsetY > line89EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line89StartX, line89StartY, line89EndX, line89EndY, getPainColor(3));
		}
	}

	/**
	 * 画点1-4线
	 */
	private void drawLine14(Canvas canvas, int index) {
		// Same-y segments grow along X instead, so offsetX carries the progress and the end X
		// decides when the step ends.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line14EndX - line14StartX) / growSteps;
			}
			// Y stays at line14EndY, equal to the start Y, so the partial segment stays on the
			// row.
			canvas.drawLine(line14StartX, line14StartY, line14StartX + offsetX, line14EndY, getPainColor(4));
			offsetX += offsetFloat;
			if (line14StartX + offsetX > line14EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line14StartX, line14StartY, line14EndX, line14EndY, getPainColor(4));
		}
	}

	/**
	 * 画点4-7线
	 */
	private void drawLine47(Canvas canvas, int index) {
		// Second segment of group 4, running from just right of point 4 to just left of point 7.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line47EndX - line47StartX) / growSteps;
			}
			canvas.drawLine(line47StartX, line47StartY, line47StartX + offsetX, line47EndY, getPainColor(4));
			offsetX += offsetFloat;
			if (line47StartX + offsetX > line47EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line47StartX, line47StartY, line47EndX, line47EndY, getPainColor(4));
		}
	}

	/**
	 * 画点2-5线
	 */
	private void drawLine25(Canvas canvas, int index) {
		// Group 5 covers points 2, 5 and 8.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line25EndX - line25StartX) / growSteps;
			}
			canvas.drawLine(line25StartX, line25StartY, line25StartX + offsetX, line25EndY, getPainColor(5));
			offsetX += offsetFloat;
			if (line25StartX + offsetX > line25EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line25StartX, line25StartY, line25EndX, line25EndY, getPainColor(5));
		}
	}

	/**
	 * 画点5-8线
	 */
	private void drawLine58(Canvas canvas, int index) {
		// Second segment of group 5, from point 5 towards point 8.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line58EndX - line58StartX) / growSteps;
			}
			canvas.drawLine(line58StartX, line58StartY, line58StartX + offsetX, line58EndY, getPainColor(5));
			offsetX += offsetFloat;
			if (line58StartX + offsetX > line58EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line58StartX, line58StartY, line58EndX, line58EndY, getPainColor(5));
		}
	}

	/**
	 * 画点3-6线
	 */
	private void drawLine36(Canvas canvas, int index) {
		// Group 6 covers points 3, 6 and 9.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line36EndX - line36StartX) / growSteps;
			}
			canvas.drawLine(line36StartX, line36StartY, line36StartX + offsetX, line36EndY, getPainColor(6));
			offsetX += offsetFloat;
			if (line36StartX + offsetX > line36EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line36StartX, line36StartY, line36EndX, line36EndY, getPainColor(6));
		}
	}

	/**
	 * 画点6-9线
	 */
	private void drawLine69(Canvas canvas, int index) {
		// Last same-y step; finishing it moves position to 13 and the diagonal steps begin.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line69EndX - line69StartX) / growSteps;
			}
			canvas.drawLine(line69StartX, line69StartY, line69StartX + offsetX, line69EndY, getPainColor(6));
			offsetX += offsetFloat;
			if (line69StartX + offsetX > line69EndX) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line69StartX, line69StartY, line69EndX, line69EndY, getPainColor(6));
		}
	}

	/**
	 * 画点1-5线
	 */
	private void drawLine15(Canvas canvas, int index) {
		// Diagonals advance both axes by the same amount each frame, so the tip moves at 45
		// degrees.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				// Uses the larger of the X and Y spans divided by growSteps; with both spans 300
				// the advance is 60 per frame.
				offsetFloat = (line15EndX - line15StartX) / growSteps >= (line15EndY - line15StartY) / growSteps ? (line15EndX - line15StartX) / growSteps : (line15EndY - line15StartY) / growSteps;
			}
			canvas.drawLine(line15StartX, line15StartY, line15StartX + offsetX, line15StartY + offsetY, getPainColor(7));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			// The step ends as soon as either coordinate overshoots its end.
			if (line15StartX + offsetX > line15EndX || line15StartY + offsetY > line15EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line15StartX, line15StartY, line15EndX, line15EndY, getPainColor(7));
		}
	}

	/**
	 * 画点5-9线
	 */
	private void drawLine59(Canvas canvas, int index) {
		// Second half of group 7, from point 5 towards point 9 on the same down-right diagonal.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line59EndX - line59StartX) / growSteps >= (line59EndY - line59StartY) / growSteps ? (line59EndX - line59StartX) / growSteps : (line59EndY - line59StartY) / growSteps;
			}
			canvas.drawLine(line59StartX, line59StartY, line59StartX + offsetX, line59StartY + offsetY, getPainColor(7));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line59StartX + offsetX > line59EndX || line59StartY + offsetY > line59EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line59StartX, line59StartY, line59EndX, line59EndY, getPainColor(7));
		}
	}

	/**
	 * 画点3-5线
	 */
	private void drawLine35(Canvas canvas, int index) {
		// This diagonal runs up and to the right, so Y spans are measured as start minus end and
		// the tip's Y is start minus offsetY.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line35EndX - line35StartX) / growSteps >= (line35StartY - line35EndY) / growSteps ? (line35EndX - line35StartX) / growSteps : (line35StartY - line35EndY) / growSteps;
			}
			canvas.drawLine(line35StartX, line35StartY, line35StartX + offsetX, line35StartY - offsetY, getPainColor(8));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			// Because Y decreases, overshoot on that axis is tested with less-than against the end
			// Y.
			if (line35StartX + offsetX > line35EndX || line35StartY - offsetY < line35EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line35StartX, line35StartY, line35EndX, line35EndY, getPainColor(8));
		}
	}

	/**
	 * 画点5-7线
	 */
	private void drawLine57(Canvas canvas, int index) {
		// Second half of group 8, from point 5 towards point 7, also rising as X grows.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line57EndX - line57StartX) / growSteps >= (line57StartY - line57EndY) / growSteps ? (line57EndX - line57StartX) / growSteps : (line57StartY - line57EndY) / growSteps;
			}
			canvas.drawLine(line57StartX, line57StartY, line57StartX + offsetX, line57StartY - offsetY, getPainColor(8));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line57StartX + offsetX > line57EndX || line57StartY - offsetY < line57EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line57StartX, line57StartY, line57EndX, line57EndY, getPainColor(8));
		}
	}

	/**
	 * 画点2-4线
	 */
	private void drawLine24(Canvas canvas, int index) {
		// Group 9 is the two-point link between the edge midpoints 2 and 4, also rising as X
		// grows.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line24EndX - line24StartX) / growSteps >= (line24StartY - line24EndY) / growSteps ? (line24EndX - line24StartX) / growSteps : (line24StartY - line24EndY) / growSteps;
			}
			canvas.drawLine(line24StartX, line24StartY, line24StartX + offsetX, line24StartY - offsetY, getPainColor(9));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line24StartX + offsetX > line24EndX || line24StartY - offsetY < line24EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line24StartX, line24StartY, line24EndX, line24EndY, getPainColor(9));
		}
	}

	/**
	 * 画点6-8线
	 */
	private void drawLine68(Canvas canvas, int index) {
		// Group 10 links points 6 and 8, rising as X grows.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line68EndX - line68StartX) / growSteps >= (line68StartY - line68EndY) / growSteps ? (line68EndX - line68StartX) / growSteps : (line68StartY - line68EndY) / growSteps;
			}
			canvas.drawLine(line68StartX, line68StartY, line68StartX + offsetX, line68StartY - offsetY, getPainColor(10));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line68StartX + offsetX > line68EndX || line68StartY - offsetY < line68EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line68StartX, line68StartY, line68EndX, line68EndY, getPainColor(10));
		}
	}

	/**
	 * 画点2-6线
	 */
	private void drawLine26(Canvas canvas, int index) {
		// Group 11 links points 2 and 6, falling as X grows like the 1-5-9 diagonal.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line26EndX - line26StartX) / growSteps >= (line26EndY - line26StartY) / growSteps ? (line26EndX - line26StartX) / growSteps : (line26EndY - line26StartY) / growSteps;
			}
			canvas.drawLine(line26StartX, line26StartY, line26StartX + offsetX, line26StartY + offsetY, getPainColor(11));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line26StartX + offsetX > line26EndX || line26StartY + offsetY > line26EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line26StartX, line26StartY, line26EndX, line26EndY, getPainColor(11));
		}
	}

	/**
	 * 画点4-8线
	 */
	private void drawLine48(Canvas canvas, int index) {
		// Group 12 links points 4 and 8; it is step 20, the last one drawn.
		if (isAnims[index]) {
			if (offsetFloat == 0) {
				offsetFloat = (line48EndX - line48StartX) / growSteps >= (line48EndY - line48StartY) / growSteps ? (line48EndX - line48StartX) / growSteps : (line48EndY - line48StartY) / growSteps;
			}
			canvas.drawLine(line48StartX, line48StartY, line48StartX + offsetX, line48StartY + offsetY, getPainColor(12));
			offsetX += offsetFloat;
			offsetY += offsetFloat;
			if (line48StartX + offsetX > line48EndX || line48StartY + offsetY > line48EndY) {
				finishStep(index);
			}
		} else {
			canvas.drawLine(line48StartX, line48StartY, line48EndX, line48EndY, getPainColor(12));
		}
	}

	private void finishStep(int index) {
		// Clearing the shared progress lets the next segment start from its own start point and
		// compute its own advance.
		offsetY = 0;
		offsetX = 0;
		offsetFloat = 0;
		// Moves onDraw's next frame on to the following step.
		position++;
		// From now on this segment takes the full-length branch of its draw method.
		isAnims[index] = false;
	}

	/**
	 * 初始化线
	 * 
	 * @param num
	 */
	public void setLine(int[] num) {
		// Groups matched by earlier numbers are cleared first.
		java.util.Arrays.fill(lines, false);
		// 第一行
		if (num[1] > 0 && num[2] > 0 && num[3] > 0) {
			// Group 1 needs all of points 1, 2 and 3 to have a count above zero; a zero or
			// negative count leaves it off.
			lines[1] = true;
		}
		// 第二行
		if (num[4] > 0 && num[5] > 0 && num[6] > 0) {
			// Group 2: points 4, 5 and 6.
			lines[2] = true;
		}
		// 第三行
		if (num[7] > 0 && num[8] > 0 && num[9] > 0) {
			// Group 3: points 7, 8 and 9.
			lines[3] = true;
		}
		// 第一列
		if (num[1] > 0 && num[4] > 0 && num[7] > 0) {
			// Group 4: points 1, 4 and 7.
			lines[4] = true;
		}
		// 第二列
		if (num[2] > 0 && num[5] > 0 && num[8] > 0) {
			// Group 5: points 2, 5 and 8.
			lines[5] = true;
		}
		// 第三列
		if (num[3] > 0 && num[6] > 0 && num[9] > 0) {
			// Group 6: points 3, 6 and 9.
			lines[6] = true;
		}
		// 对角线
		if (num[1] > 0 && num[5] > 0 && num[9] > 0) {
			// Group 7: points 1, 5 and 9.
			lines[7] = true;
		}
		// 对角线
		if (num[3] > 0 && num[5] > 0 && num[7] > 0) {
			// Group 8: points 3, 5 and 7.
			lines[8] = true;
		}
		// Groups 9 to 12 need only the two edge midpoints at each end of their single segment.
		if (num[2] > 0 && num[4] > 0) {
			lines[9] = true;
		}
		// Group 10: points 6 and 8.
		if (num[6] > 0 && num[8] > 0) {
			lines[10] = true;
		}
		// Group 11: points 2 and 6.
		if (num[2] > 0 && num[6] > 0) {
			lines[11] = true;
		}
		// Group 12: points 4 and 8.
		if (num[4] > 0 && num[8] > 0) {
			lines[12] = true;
		}
		// Starts the drawing over and recomputes coordinates. setCircleIndexs and
		// setHexagramIndexs must therefore be called before this to affect point sizes. num needs
		// at least 10 entries, and index 0 is not read. setAnim with the current flag marks the
		// steps growing again, or, with no animation, moves to the last step so all draw whole.
		setAnim(isAnim);
		// Coordinates depend on the current icon indexes, so they are rebuilt on every call rather
		// than once.
		initXY();
		// Draws the first frame; with animation on, onDraw then keeps requesting frames itself.
		this.invalidate();
	}

	/**
	 * Each bitmap is decoded only while still null. pointBit and bitC4 decode the same resource into
	 * separate bitmaps.
	 */
	private void initBitmap() {
		if (pointBit == null) {
			// Decoded first among the bitmaps because the constructor reads its width right after
			// this method returns.
			pointBit = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_4);
		}
		if (defaultBit == null) {
			defaultBit = BitmapFactory.decodeResource(getResources(), R.drawable.img_9_1);
		}
		if (bitC1 == null) {
			bitC1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_1);
		}
		if (bitC2 == null) {
			bitC2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_2);
		}
		if (bitC3 == null) {
			bitC3 = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_3);
		}
		if (bitC4 == null) {
			bitC4 = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_4);
		}
		if (bitC5 == null) {
			bitC5 = BitmapFactory.decodeResource(getResources(), R.drawable.img_circle_5);
		}
		if (bitH1 == null) {
			bitH1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_hexagram_s);
		}
		if (bitH2 == null) {
			bitH2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_hexagram_t);
		}
	}

	/**
	 * 初始化坐标
	 */
	private void initXY() {
		// The loop variable is the point number 1 to 9. With W as
		// App.getScreenWidth(), points 1-3 run down the left column at x = mwh/2, 4-6 down the
		// middle at x = W/2, and 7-9 down the right at x = W - mwh/2. The view is thus taken to be
		// W by W.
		for (int i = 1; i < 10; i++) {
			// Gap sizes come from whichever icon is larger at this point, circle or hexagram.
			float whl = getWhl(i);
			float whh = getWhh(i);
			// wh becomes the diameter of the clear area around the point once the extra 5 is
			// added; straight segments stop wh/2 from the centre.
			float wh = whl >= whh ? whl : whh;
			// 加上线宽
			wh += 5;
			// 计算偏移
			float offset = (wh / 2) * (float) sin45;
			// Each point sets the ends of every segment that touches it. Example: a 60-wide icon
			// gives wh 65, so straight segments stop 32.5 from the centre and diagonals stop about
			// 22.98 from it on each axis.
			switch (i) {
			case 1:
				line12StartX = (mwh / 2);
				// Point 1 is at (mwh/2, mwh/2); the 1-2 segment starts just below its icon.
				line12StartY = (mwh / 2) + (wh / 2);

				line14StartX = ((mwh / 2) + (wh / 2));
				line14StartY = mwh / 2;

				line15StartX = (mwh / 2) + offset;
				line15StartY = (mwh / 2) + offset;
				break;
			case 2:
				line12EndX = (mwh / 2);
				// Point 2 is at (mwh/2, W/2), so the 1-2 segment ends wh/2 above it.
				line12EndY = App.getScreenWidth() / 2 - (wh / 2);

				line23StartX = (mwh / 2);
				// Written as (W + wh)/2, which equals W/2 + wh/2: just below point 2.
				line23StartY = (App.getScreenWidth() + (wh)) / 2;

				line25StartX = (mwh / 2) + (wh / 2);
				line25StartY = App.getScreenWidth() / 2;

				line24StartX = (mwh / 2) + offset;
				// The 2-4 diagonal leaves point 2 up and to the right, so Y is reduced by the
				// offset.
				line24StartY = App.getScreenWidth() / 2 - offset;

				line26StartX = (mwh / 2) + offset;
				line26StartY = App.getScreenWidth() / 2 + offset;
				break;
			case 3:
				line23EndX = (mwh / 2);
				// Point 3 is at (mwh/2, W - mwh/2).
				line23EndY = App.getScreenWidth() - (mwh / 2) - (wh / 2);

				line36StartX = ((mwh / 2) + (wh / 2));
				line36StartY = App.getScreenWidth() - (mwh / 2);

				line35StartX = (mwh / 2) + offset;
				line35StartY = App.getScreenWidth() - (mwh / 2) - offset;
				break;
			case 4:
				// Point 4 is at (W/2, mwh/2); this is W/2 - wh/2, just left of its icon.
				line14EndX = (App.getScreenWidth() - (wh)) / 2;
				line14EndY = mwh / 2;

				line24EndX = App.getScreenWidth() / 2 - offset;
				line24EndY = mwh / 2 + offset;

				line45StartX = (App.getScreenWidth()) / 2;
				line45StartY = (mwh / 2) + (wh / 2);

				line47StartX = (App.getScreenWidth() / 2 + (wh / 2));
				line47StartY = mwh / 2;

				line48StartX = (App.getScreenWidth() / 2 + offset);
				line48StartY = mwh / 2 + offset;
				break;
			case 5:
				line56StartX = App.getScreenWidth() / 2;
				// Point 5 is the centre (W/2, W/2), where eight segments meet, four straight and
				// four diagonal.
				line56StartY = App.getScreenWidth() / 2 + (wh / 2);

				line15EndX = App.getScreenWidth() / 2 - offset;
				line15EndY = App.getScreenWidth() / 2 - offset;

				line25EndX = (App.getScreenWidth() - (wh)) / 2;
				line25EndY = App.getScreenWidth() / 2;

				line45EndX = App.getScreenWidth() / 2;
				line45EndY = App.getScreenWidth() / 2 - (wh / 2);

				line58StartX = App.getScreenWidth() / 2 + (wh / 2);
				line58StartY = App.getScreenWidth() / 2;

				line59StartX = App.getScreenWidth() / 2 + offset;
				line59StartY = App.getScreenWidth() / 2 + offset;

				line35EndX = App.getScreenWidth() / 2 - offset;
				line35EndY = App.getScreenWidth() / 2 + offset;

				line57StartX = App.getScreenWidth() / 2 + offset;
				line57StartY = App.getScreenWidth() / 2 - offset;

				break;
			case 6:
				line56EndX = App.getScreenWidth() / 2;
				// Point 6 is at (W/2, W - mwh/2).
				line56EndY = App.getScreenWidth() - (mwh / 2) - (wh / 2);

				line26EndX = App.getScreenWidth() / 2 - offset;
				line26EndY = App.getScreenWidth() - (mwh / 2) - offset;

				line36EndX = App.getScreenWidth() / 2 - (wh / 2);
				line36EndY = App.getScreenWidth() - (mwh / 2);

				line69StartX = App.getScreenWidth() / 2 + (wh / 2);
				line69StartY = App.getScreenWidth() - (mwh / 2);

				line68StartX = App.getScreenWidth() / 2 + offset;
				line68StartY = App.getScreenWidth() - (mwh / 2) - offset;
				break;
			case 7:
				// Point 7 is at (W - mwh/2, mwh/2).
				line78StartX = App.getScreenWidth() - (mwh / 2);
				line78StartY = (mwh / 2) + (wh / 2);

				line47EndX = App.getScreenWidth() - (mwh / 2) - (wh / 2);
				line47EndY = mwh / 2;

				line57EndX = App.getScreenWidth() - (mwh / 2) - offset;
				line57EndY = mwh / 2 + offset;
				break;
			case 8:
				line78EndX = App.getScreenWidth() - (mwh / 2);
				// Point 8 is at (W - mwh/2, W/2).
				line78EndY = App.getScreenWidth() / 2 - (wh / 2);

				line89StartX = App.getScreenWidth() - (mwh / 2);
				line89StartY = App.getScreenWidth() / 2 + (wh / 2);

				line58EndX = App.getScreenWidth() - (mwh / 2) - (wh / 2);
				line58EndY = App.getScreenWidth() / 2;

				line68EndX = App.getScreenWidth() - (mwh / 2) - offset;
				line68EndY = App.getScreenWidth() / 2 + offset;

				line48EndX = App.getScreenWidth() - (mwh / 2) - offset;
				line48EndY = App.getScreenWidth() / 2 - offset;
				break;
			case 9:
				// Point 9 is at (W - mwh/2, W - mwh/2), the end of the 8-9, 6-9 and 5-9 segments.
				line89EndX = App.getScreenWidth() - (mwh / 2);
				line89EndY = App.getScreenWidth() - (mwh / 2) - (wh / 2);

				line69EndX = App.getScreenWidth() - (mwh / 2) - (wh / 2);
				line69EndY = App.getScreenWidth() - (mwh / 2);

				line59EndX = App.getScreenWidth() - (mwh / 2) - offset;
				line59EndY = App.getScreenWidth() - (mwh / 2) - offset;
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 获取宽高
	 */
	private float getWhl(int index) {
		// Largest side of the circle icon for this point; circleIndexs must have an entry at index. 0,
		// or any value outside 1 to 5, falls back to defaultBit.
		return circleIndexs[index] == 0 ? defaultBit.getWidth() >= defaultBit.getHeight() ? defaultBit.getWidth() : defaultBit.getHeight() : circleIndexs[index] == 1 ? bitC1.getWidth() >= bitC1.getHeight() ? bitC1.getWidth() : bitC1.getHeight() : circleIndexs[index] == 2 ? bitC2.getWidth() >= bitC2.getHeight() ? bitC2
				.getWidth() : bitC2.getHeight() : circleIndexs[index] == 3 ? bitC3.getWidth() >= bitC3.getHeight() ? bitC3.getWidth() : bitC3.getHeight() : circleIndexs[index] == 4 ? bitC4.getWidth() >= bitC4.getHeight() ? bitC4.getWidth() : bitC4.getHeight() : circleIndexs[index] == 5 ? bitC5
				.getWidth() >= bitC5.getHeight() ? bitC5.getWidth() : bitC5.getHeight() : defaultBit.getWidth() >= defaultBit.getHeight() ? defaultBit.getWidth() : defaultBit.getHeight();
	}

	/**
	 * 获取宽高
	 */
	private float getWhh(int index) {
		// Largest side of the hexagram icon for this point. 0, or any value other than 1 or 2,
		// falls back to defaultBit.
		return hexagramIndexs[index] == 0 ? defaultBit.getWidth() >= defaultBit.getHeight() ? defaultBit.getWidth() : defaultBit.getHeight() : hexagramIndexs[index] == 1 ? bitH1.getWidth() >= bitH1.getHeight() ? bitH1.getWidth() : bitH1.getHeight() : hexagramIndexs[index] == 2 ? bitH2.getWidth() >= bitH2.getHeight() ? bitH2
				.getWidth() : bitH2.getHeight() : defaultBit.getWidth() >= defaultBit.getHeight() ? defaultBit.getWidth() : defaultBit.getHeight();
	}

	public int[] getCircleIndexs() {
		// Returns the array itself, so edits by the caller change what the next setLine measures.
		return circleIndexs;
	}

	public void setCircleIndexs(int[] circleIndexs) {
		// Keeps the caller's array; it must have entries 1 to 9, and new sizes apply only when
		// setLine next runs initXY.
		this.circleIndexs = circleIndexs;
	}

	public int[] getHexagramIndexs() {
		// Returns the array itself, as getCircleIndexs does.
		return hexagramIndexs;
	}

	public void setHexagramIndexs(int[] hexagramIndexs) {
		// Same rules as setCircleIndexs: entries 1 to 9 are read, and only at the next setLine.
		this.hexagramIndexs = hexagramIndexs;
	}

	/** 获取图形颜色 */
	public Paint getPainColor(int id) {
		// A group is shown opaque only when it is set in lines and no animation is running; all
		// other segments use the faint alpha.
		if (lines[id] && !isAnim) {
			// The same Paint is changed and returned on every call, so each drawLine call must
			// fetch it right before drawing.
			paint.setColor(Color.parseColor("#8d3b0f"));
			paint.setAlpha(255);
		} else {
			paint.setColor(Color.parseColor("#8d3b0f"));
			// Alpha 80 of 255 is about 31 percent opacity.
			paint.setAlpha(80);
		}
		return paint;
	}

	/** 获取图形线 */
	public int getLineId(float x, float y) {
		// Stays -1 when the point is on no segment; bands are tested in order and the first match
		// wins.
		int lineId = -1;
		// Same-x segments: X within touchWidth of the column and Y between the segment's ends,
		// which excludes the icon gaps.
		if (x >= line12StartX - touchWidth && x <= line12EndX + touchWidth && y >= line12StartY && y <= line12EndY) {
			lineId = 1;
		} else if (x >= line23StartX - touchWidth && x <= line23EndX + touchWidth && y >= line23StartY && y <= line23EndY) {
			lineId = 1;
		} else if (x >= line45StartX - touchWidth && x <= line45EndX + touchWidth && y >= line45StartY && y <= line45EndY) {
			lineId = 2;
		} else if (x >= line56StartX - touchWidth && x <= line56EndX + touchWidth && y >= line56StartY && y <= line56EndY) {
			lineId = 2;
		} else if (x >= line78StartX - touchWidth && x <= line78EndX + touchWidth && y >= line78StartY && y <= line78EndY) {
			lineId = 3;
		} else if (x >= line89StartX - touchWidth && x <= line89EndX + touchWidth && y >= line89StartY && y <= line89EndY) {
			lineId = 3;
		} else if (x >= line14StartX && x <= line14EndX && y >= line14StartY - touchWidth && y <= line14EndY + touchWidth) {
			lineId = 4;
		} else if (x >= line47StartX && x <= line47EndX && y >= line47StartY - touchWidth && y <= line47EndY + touchWidth) {
			lineId = 4;
		} else if (x >= line25StartX && x <= line25EndX && y >= line25StartY - touchWidth && y <= line25EndY + touchWidth) {
			lineId = 5;
		} else if (x >= line58StartX && x <= line58EndX && y >= line58StartY - touchWidth && y <= line58EndY + touchWidth) {
			lineId = 5;
		} else if (x >= line36StartX && x <= line36EndX && y >= line36StartY - touchWidth && y <= line36EndY + touchWidth) {
			lineId = 6;
		} else if (x >= line69StartX && x <= line69EndX && y >= line69StartY - touchWidth && y <= line69EndY + touchWidth) {
			lineId = 6;
		} else if (x >= line15StartX && x <= line15EndX && y >= line15StartY && y <= line15EndY && x >= y - touchWidth && x <= y + touchWidth) {
			lineId = 7;
		} else if (x >= line59StartX && x <= line59EndX && y >= line59StartY && y <= line59EndY && x >= y - touchWidth && x <= y + touchWidth) {
			lineId = 7;
		} else if (x >= line35StartX && x <= line35EndX && y >= line35EndY && y <= line35StartY && x >= App.getScreenWidth() - y - touchWidth && x <= App.getScreenWidth() - y + touchWidth) {
			lineId = 8;
		} else if (x >= line57StartX && x <= line57EndX && y >= line57EndY && y <= line57StartY && x >= App.getScreenWidth() - y - touchWidth && x <= App.getScreenWidth() - y + touchWidth) {
			lineId = 8;
		} else if (x >= line24StartX && x <= line24EndX && y >= line24EndY && y <= line24StartY && x >= App.getScreenWidth() / 2 - y - touchWidth + (mwh / 2) && x <= App.getScreenWidth() / 2 - y + touchWidth + (mwh / 2)) {
			lineId = 9;
		} else if (x >= line68StartX && x <= line68EndX && y >= line68EndY && y <= line68StartY && x >= App.getScreenWidth() + App.getScreenWidth() / 2 - y - touchWidth - (mwh / 2)
				&& x <= App.getScreenWidth() + App.getScreenWidth() / 2 - y + touchWidth - (mwh / 2)) {
			// The 6-8 segment satisfies x + y = 3W/2 - mwh/2.
			lineId = 10;
		} else if (x >= line26StartX && x <= line26EndX && y >= line26StartY && y <= line26EndY && x >= y - App.getScreenWidth() / 2 - touchWidth + (mwh / 2) && x <= y - App.getScreenWidth() / 2 + touchWidth + (mwh / 2)) {
			// The 2-6 segment satisfies x - y = mwh/2 - W/2.
			lineId = 11;
		} else if (x >= line48StartX && x <= line48EndX && y >= line48StartY && y <= line48EndY && x >= App.getScreenWidth() / 2 + y - touchWidth - (mwh / 2) && x <= App.getScreenWidth() / 2 + y + touchWidth - (mwh / 2)) {
			// The 4-8 segment satisfies x - y = W/2 - mwh/2.
			lineId = 12;
		}
		// The id matches the lines index and the getPainColor argument, so callers can map a touch
		// to a group.
		return lineId;
	}

	public boolean isAnim() {
		// Turns false by itself in onDraw once the last step has finished.
		return isAnim;
	}

	/**
	 * True marks every step as still growing and goes back to the first step. False jumps to the
	 * last step so everything draws whole. Neither case calls invalidate.
	 */
	public void setAnim(boolean isAnim) {
		// setLine passes the current flag back in, so the mode chosen here also governs how the
		// next setLine draws.
		this.isAnim = isAnim;
		if (!isAnim) {
			position = isAnims.length - 1;
		} else {
			position = 1;
		}
		// Index 0 is set too but never read; indexes 1 to 20 match onDraw's steps.
		for (int i = 0; i < isAnims.length; i++) {
			isAnims[i] = isAnim;
		}
	}

}
