/*
 * Image view that steps like CircleIV but has only two images, for indices 1 and 2. Any other
 * index is stored while the shown image stays the same.
 */
package com.velritor.shenshu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velritor.shenshu.R;

public class HexagramIV extends ImageView{

	private int index = 0;

	public HexagramIV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndex(int index){
		 this.index = index;
		 switch (index) {
		case 1:
			setImageResource(R.drawable.img_hexagram_s);
			break;
		case 2:
			setImageResource(R.drawable.img_hexagram_t);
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

}
