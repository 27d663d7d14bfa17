/*
 * Pins a RelativeLayout to the first height it is given: onSizeChanged stores that height once,
 * then posts frame layout params that pair each new width with the stored height.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ConstRelativeLayout extends RelativeLayout {

	private Handler handler = new Handler();
	private int fixedHeight = 0;

	public ConstRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public int getFixedHeight(){
		return fixedHeight;
	}

	@Override
	protected void onSizeChanged (final int w, int h, int oldw, int oldh){
		// A zero height leaves the field unset, so a later size change stores the height again.
		if(fixedHeight==0){
			fixedHeight = h;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setLayoutParams(new FrameLayout.LayoutParams(w, fixedHeight));
			}
		});
	}
}
