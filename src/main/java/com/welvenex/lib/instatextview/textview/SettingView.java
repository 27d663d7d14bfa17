/*
 * Panel for a TextFixedView's alignment and shadow: left, centre and right buttons set the text
 * alignment, and a ShadowSeekBar position selects a shadow type. Each alignment listener is
 * attached to both a frame and its image. It applies the alignment at once and updates the
 * selected states 100 ms later through a Handler. syncWithText reads the drawer's shadow type and
 * alignment back into the controls. setTextFixedView must come first, because the listeners and
 * syncWithText use the text view without null checks. When the screen width is 480 or less,
 * onSizeChanged shrinks four rows to fixed dp heights.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.lib.instatextview.utils.SelectorImageView;

import app.util.ScreenUtils;
import textdrawer.TextDrawer;

public class SettingView extends FrameLayout {

	private FrameLayout leftFl;
	private FrameLayout centreFl;
	private FrameLayout rightFl;

	private SelectorImageView leftImg;
	private SelectorImageView centreImg;
	private SelectorImageView rightImg;

	private ShadowSeekBar shadowSeekBar;
	private TextFixedView textView;

	/**
	 * The listener only reads handler when it is clicked, so declaring it before handler is
	 * initialized does not matter.
	 */
	private View.OnClickListener onCentreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			textView.setTextAlign(TextDrawer.TextAlign.CENTER);
			// The three selected states switch together 100 ms after the click, so exactly one
			// button ends up selected.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					leftImg.setSelected(false);
					centreImg.setSelected(true);
					rightImg.setSelected(false);
				}
			}, 100);
		}
	};
	/**
	 * Created on the thread that builds the view; the delayed selection updates run on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();
	private View.OnClickListener onLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			textView.setTextAlign(TextDrawer.TextAlign.LEFT);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					leftImg.setSelected(true);
					centreImg.setSelected(false);
					rightImg.setSelected(false);
				}
			}, 100);
		}
	};
	private View.OnClickListener onRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			textView.setTextAlign(TextDrawer.TextAlign.RIGHT);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					leftImg.setSelected(false);
					centreImg.setSelected(false);
					rightImg.setSelected(true);
				}
			}, 100);
		}
	};

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_setting_view, this, true);

		shadowSeekBar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);

		leftFl = (FrameLayout) findViewById(R.id.alignment_left_fl);
		centreFl = (FrameLayout) findViewById(R.id.alignment_centre_fl);
		rightFl = (FrameLayout) findViewById(R.id.alignment_right_fl);

		leftImg = (SelectorImageView) findViewById(R.id.alignment_left_img);
		centreImg = (SelectorImageView) findViewById(R.id.alignment_centre_img);
		rightImg = (SelectorImageView) findViewById(R.id.alignment_right_img);

		// The frame and the image share one listener, so a tap on either one applies the same
		// alignment.
		leftFl.setOnClickListener(onLeftClick);
		leftImg.setOnClickListener(onLeftClick);
		centreFl.setOnClickListener(onCentreClick);
		centreImg.setOnClickListener(onCentreClick);
		rightFl.setOnClickListener(onRightClick);
		rightImg.setOnClickListener(onRightClick);

		leftImg.setImgPath("text/text_ui/img_alignment_left.png");
		leftImg.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
		centreImg.setImgPath("text/text_ui/img_alignment_center.png");
		centreImg.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
		rightImg.setImgPath("text/text_ui/img_alignment_right.png");
		rightImg.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");

		leftImg.loadImage();
		centreImg.loadImage();
		rightImg.loadImage();
		// Left starts selected. syncWithText later replaces this with the drawer's actual
		// alignment.
		leftImg.setSelected(true);

		shadowSeekBar.setListener(new ShadowSeekBar.OnShadowChangedListener() {
			@Override
			public void onShadowChanged(int position) {
				// Maps seek bar positions to shadow types. Positions with no case, such as 6,
				// leave the shadow unchanged.
				switch (position){
					case 0:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.NONE);
						break;
					case 1:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.CENTER);
						break;
					case 2:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.RIGHT_TOP);
						break;
					case 3:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.TOP);
						break;
					case 4:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.RIGHT);
						break;
					case 5:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.BOTTOM);
						break;
					case 7:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.LEFT_BOTTOM);
						break;
					case 8:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.LEFT);
						break;
					case 9:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.RIGHT_BOTTOM);
						break;
					case 10:
						textView.setPaintShadowLayer(TextDrawer.ShadowType.LEFT_TOP);
						break;
				}
			}
		});

	}

	public void syncWithText(){
		// Finds the index of the drawer's type in ShadowType.values() and passes it to the seek
		// bar. If nothing matches, the bar keeps its position.
		TextDrawer.ShadowType type = textView.getTextDrawer().getShadowType();
		for(int i=0; i<TextDrawer.ShadowType.values().length; ++i){
			if(type == TextDrawer.ShadowType.values()[i]){
				shadowSeekBar.setNowPosition(i);
				break;
			}
		}
		// Unlike the click listeners, this updates the selected states immediately, without the
		// 100 ms delay.
		switch(textView.getTextDrawer().getTextAlign()){
			case LEFT:
				leftImg.setSelected(true);
				centreImg.setSelected(false);
				rightImg.setSelected(false);
				break;
			case CENTER:
				leftImg.setSelected(false);
				centreImg.setSelected(true);
				rightImg.setSelected(false);
				break;
			case RIGHT:
				leftImg.setSelected(false);
				centreImg.setSelected(false);
				rightImg.setSelected(true);
				break;
		}
	}

	public void refreshShadow(){
		shadowSeekBar.refresh();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only screens with a width of 480 or less are adjusted; wider screens keep the layout's
		// own heights.
		if(ScreenUtils.getScreenWidth(getContext()) <= 480){
			View ll1=findViewById(R.id.ll_1);
			// The cast requires each of these views to have FrameLayout layout params.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)ll1.getLayoutParams();
			// Heights set here are ll_1 70 dp, text_1 30 dp, ll_3 40 dp and text_2 30 dp.
			params.height=ScreenUtils.dpToPx(getContext(), 70);
			ll1.setLayoutParams(params);

			View t1=findViewById(R.id.text_1);
			params = (FrameLayout.LayoutParams)t1.getLayoutParams();
			params.height=ScreenUtils.dpToPx(getContext(), 30);
			t1.setLayoutParams(params);

			View ll3=findViewById(R.id.ll_3);
			params = (FrameLayout.LayoutParams)ll3.getLayoutParams();
			params.height=ScreenUtils.dpToPx(getContext(), 40);
			ll3.setLayoutParams(params);

			View t2=findViewById(R.id.text_2);
			params = (FrameLayout.LayoutParams)t2.getLayoutParams();
			params.height=ScreenUtils.dpToPx(getContext(), 30);
			t2.setLayoutParams(params);
		}
	}

	/**
	 * Nothing to close: the panel is shown and hidden with its settings tab.
	 */
	public void hide(){
	}

	/**
	 * Only stores the view; call syncWithText afterwards to load its shadow and alignment.
	 */
	public void setTextFixedView(TextFixedView textView){
		this.textView = textView;
	}
}
