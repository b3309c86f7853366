/*
 * Image view that steps through five circle images. setIndex stores the index and shows the image
 * for 1 to 5, and addIndex moves on by one. Any other index is stored but keeps the current image,
 * so stepping past 5 leaves the fifth image shown. mId stays -1 until setmId is called.
 */
package com.velritor.shenshu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velritor.shenshu.R;

public class CircleIV extends ImageView{
	
	private int index = 0;
	
	private int mId = -1;

	public CircleIV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIndex(int index){
		 this.index = index;
		 switch (index) {
		case 1:
			setImageResource(R.drawable.img_circle_1);
			break;
		case 2:
			setImageResource(R.drawable.img_circle_2);
			break;
		case 3:
			setImageResource(R.drawable.img_circle_3);
			break;
		case 4:
			setImageResource(R.drawable.img_circle_4);
			break;
		case 5:
			setImageResource(R.drawable.img_circle_5);
			break;

		default:
			break;
		}
	}
	
	public void addIndex(){
		index++;
		setIndex(index);
	}
	
	public int getIndex(){
		return index;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}
	
	

}
