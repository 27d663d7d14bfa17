/*
 * Panel that edits the fill and background of a TextFixedView's text, using color galleries,
 * texture galleries, two alpha seek bars and a button that toggles the background. Each choice is
 * applied to the text view and mirrored into its TextDrawer as one index per layer. Palette colors
 * use 0 to colorCount - 1, textures use colorCount plus their gallery position, and a background
 * index of -1 means no background. setTextFixedView must come first; syncWithText then reads the
 * drawer's indices and alphas back into the controls and only afterwards installs the listeners.
 * bgColorIndex, bgAlpha and bgEnabled keep the last background choice so the toggle button can
 * restore it.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.lib.sysbackground.widget.colorgallery.ColorGalleryView;

import assets.catalog.BackgroundTextureCatalog;
import listener.ColorListener;
import palette.ColorPalette;
import app.util.ScreenUtils;
import model.AssetItem;
import style.TextureItem;
import textdrawer.TextDrawer;
import textdrawer.TextEffect;

public class EditColorView extends FrameLayout {


	private ColorGalleryView textColorGallery;
	private ColorGalleryView bgColorGallery;

	private ImageView   btnBgColor;
	private SeekBar     textAlphaSeekBar;
	private SeekBar     bgAlphaSeekBar;
	private TextureGalleryView textTextureGallery;
	private TextureGalleryView bgTextureGallery;

	/**
	 * Background alpha from 0 to 255. It is kept while the background is off, so the toggle button
	 * and later picks reuse it.
	 */
	private int     bgAlpha        = 0x80;
	/**
	 * Set by syncWithText from the drawer. While true, the background texture listener drops its
	 * first two callbacks.
	 */
	private boolean bgIsColor      = true;
	/**
	 * Last background choice in the drawer's index scheme. A texture is stored as colorCount plus
	 * its position, and the toggle button decodes it by comparing against colorCount.
	 */
	private int     bgColorIndex   = 0x21;
	/**
	 * True while a background effect is applied. The background alpha bar only pushes its value to
	 * the view while this is set.
	 */
	private boolean bgEnabled      = false;
	private boolean sized    = false;
	private int     textAlpha      = 0xff;
	/**
	 * Set by syncWithText. While true, the text texture listener drops its first two callbacks.
	 */
	private boolean textIsColor    = true;

	/**
	 * Null until setTextFixedView is called. The listeners use it without checks and are only
	 * installed from syncWithText, after its null checks.
	 */
	private TextFixedView textView;

	public EditColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Called at the end of each syncWithText, so every sync builds new listener objects whose skip
	 * counters and flags start from their initial values.
	 */
	private void setListeners(){
		textColorGallery.setListener(new ColorListener() {

			private boolean flag = true;

			@Override
			public void onColorSelected(int color) {
				// Finds the palette slot of the picked color by linear search. A color that is not
				// in the palette changes nothing, and the slot i is what the drawer stores as its
				// text color index.
				for(int i=0;flag && i<ColorPalette.colorCount; ++i) {
					if(color == ColorPalette.getColor(i)){
						textColorGallery.setPointerVisibility(View.VISIBLE);
						textTextureGallery.setPointerVisibility(View.INVISIBLE);
						textView.setTextColor(color);
						// Reapplies textAlpha so the seek bar's current value also holds for the
						// new color.
						textView.setTextAlpha(textAlpha);
						TextDrawer drawer = textView.getTextDrawer();
						if(drawer != null){
							drawer.setTextColorIndex(i);
						}
						return;
					}
				}
				if(!flag) flag = true;
			}
		});//end of textColorGallery.setListener(new ColorListener() {

		bgColorGallery.setListener(new ColorListener() {

			private int     count = 0;
			private boolean flag  = false;

			@Override
			public void onColorSelected(int color) {
				// the first callback is ignored and the second one only enables matching
				++count;
				if(count < 2) return;
				// The loop runs only from the third call on, after flag has been set; an unknown
				// color again does nothing.
				for(int i=0; flag && i<ColorPalette.colorCount; ++i) {
					if(color == ColorPalette.getColor(i)){
						bgColorGallery.setPointerVisibility(View.VISIBLE);
						bgTextureGallery.setPointerVisibility(View.INVISIBLE);
						// The previous background effect is cleared before the new color effect is
						// set, so only one background is applied.
						textView.clearBackground();
						textView.setEffects(
								new TextEffect.BackgroundEffect(textView.getTextDrawer(), new ColorDrawable(color), new Rect(-15, -10, 15, 10)),
								null,
								null,
								null,
								null
						);
						// The stored background alpha carries over to the new color.
						textView.setBgAlpha(bgAlpha);
						TextDrawer drawer = textView.getTextDrawer();
						if(drawer != null){
							drawer.setBgColorIndex(i);
						}
						textView.invalidate();

						bgEnabled = true;
						if(!btnBgColor.isSelected()) btnBgColor.setSelected(true);
						// Remembering the slot lets the toggle button restore this color after the
						// background is turned off.
						bgColorIndex   = i;
						return;
					}
				}
				if(!flag) flag = true;
			}
		});//end of bgColorGallery.setListener(new ColorListener() {

		textAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar arg0, int pos, boolean arg2) {
				// Progress runs opposite to alpha: progress 0 gives 0xff (opaque), and progress 55
				// gives 200.
				textAlpha = 0xff - pos;
				textView.setTextAlpha(0xff - pos);
				textView.invalidate();
			}
		});//end of textAlphaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		bgAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar arg0, int pos, boolean arg2) {
				// The alpha is stored even while the background is off, so the next background
				// that is applied picks it up.
				bgAlpha = 0xff - pos;
				if(bgEnabled){
					textView.setBgAlpha(bgAlpha);
					textView.invalidate();
				}
			}
		});//end of bgAlphaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		btnBgColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off removes the effect and sets the drawer's index to -1. bgColorIndex
				// keeps the last choice for the next time the background is turned on.
				if(bgEnabled){
					btnBgColor.setSelected(false);
					textView.clearBackground();
					textView.invalidate();
					bgEnabled = false;
					textView.getTextDrawer().setBgColorIndex(-1);
				} else {
					textView.clearBackground();

					// Indices below colorCount are palette colors. Anything else is texture number
					// bgColorIndex - colorCount, so colorCount + 3 restores texture 3, tiled in
					// both directions.
					if(bgColorIndex < ColorPalette.colorCount){
						textView.setEffects(
								new TextEffect.BackgroundEffect(textView.getTextDrawer(), new ColorDrawable(ColorPalette.getColor(bgColorIndex)), new Rect(-15, -10, 15, 10)),
								null,
								null,
								null,
								null
						);
					} else {
						AssetItem item = (TextureItem) BackgroundTextureCatalog.getInstance(getContext()).getItem(bgColorIndex - ColorPalette.colorCount);
						textView.getTextDrawer().setBgColorIndex(bgColorIndex);
						BitmapDrawable tbg = new BitmapDrawable(getResources(), item.getBitmap());
						tbg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						textView.setEffects(
								new TextEffect.BackgroundEffect(textView.getTextDrawer(), tbg, new Rect(-15, -10, 15, 10)),
								null,
								null,
								null,
								null
						);
					}

					// The stored alpha is applied after the effect is set, in both branches.
					textView.setBgAlpha(bgAlpha);
					textView.invalidate();
					btnBgColor.setSelected(true);
					bgEnabled = true;
					// The palette branch writes the index back to the drawer only after this
					// check. After restoring a palette color the drawer can still read -1 here,
					// which is when the color pointer is shown.
					if(textView.getTextDrawer().getBgColorIndex() == -1){
						bgColorGallery.setPointerVisibility(View.VISIBLE);
					}
					textView.getTextDrawer().setBgColorIndex(bgColorIndex);
				}
			}
		});

		textTextureGallery.setOnChangedListener(new TextureGalleryView.OnTextureChangedListener() {

			int skipped = 0;

			@Override
			public void onTextureChanged(TextureItem item, int pos){
				// while the text uses a plain color, the first two callbacks are ignored
				if(textIsColor && skipped < 2){
					++skipped;
					return;
				}
				textTextureGallery.setPointerVisibility(View.VISIBLE);
				textColorGallery.setPointerVisibility(View.INVISIBLE);
				textView.setShaderBitmap(item.getBitmap());
				TextDrawer drawer = textView.getTextDrawer();
				if(drawer != null){
					// Texture choices are stored after the palette range, so gallery position 2
					// becomes colorCount + 2 in the drawer.
					drawer.setTextColorIndex(pos + ColorPalette.colorCount);
				}
			}
		});

		bgTextureGallery.setOnChangedListener(new TextureGalleryView.OnTextureChangedListener() {

			int skipped = 0;

			@Override
			public void onTextureChanged(TextureItem item, int pos){
				// while the background uses a plain color, the first two callbacks are ignored
				if(bgIsColor && skipped < 2){
					++skipped;
					return;
				}
				// Uses the same offset scheme that the toggle button decodes when it restores a
				// texture.
				bgColorIndex = ColorPalette.colorCount + pos;
				bgTextureGallery.setPointerVisibility(View.VISIBLE);
				bgColorGallery.setPointerVisibility(View.INVISIBLE);
				// The previous background is removed before the tiled texture effect replaces it.
				textView.clearBackground();

				BitmapDrawable tbg = new BitmapDrawable(getResources(), item.getBitmap());
				tbg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				textView.setEffects(
					new TextEffect.BackgroundEffect(textView.getTextDrawer(), tbg,	new Rect(-15, -10, 15, 10)),
					null,
					null,
					null,
					null
				);

				textView.setBgAlpha(bgAlpha);
				textView.invalidate();
				// Unlike the color gallery path, the drawer gets the offset index directly from
				// bgColorIndex.
				textView.getTextDrawer().setBgColorIndex(bgColorIndex);
				bgEnabled = true;
				if(!btnBgColor.isSelected()) btnBgColor.setSelected(true);
			}
		});
	}

	/**
	 * Inflates the layout into this frame and looks up the controls. No listeners are attached
	 * here; that waits for syncWithText.
	 */
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_color_view, this, true);

		textColorGallery = (ColorGalleryView) findViewById(R.id.text_color_gallery);
		bgColorGallery   = (ColorGalleryView) findViewById(R.id.bg_color_gallery);

		textColorGallery.setFocusable(true);
		textColorGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));

		bgColorGallery.setFocusable(true);
		bgColorGallery.setPointerColor(getResources().getColor(R.color.edit_color_text_color));

		textAlphaSeekBar = (SeekBar) findViewById(R.id.text_alpha);
		bgAlphaSeekBar   = (SeekBar) findViewById(R.id.bg_alpha);

		btnBgColor = (ImageView) findViewById(R.id.btn_bg_color);

		textTextureGallery = (TextureGalleryView) findViewById(R.id.text_texture_gallery);
		// Each texture gallery gets its own adapter, one for text textures and one for background
		// textures.
		textTextureGallery.setAdapter(new TextTextureAdapter(getContext()));
		bgTextureGallery = (TextureGalleryView) findViewById(R.id.bg_texture_gallery);
		bgTextureGallery.setAdapter(new BackgroundTextureAdapter(getContext()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(sized){
			sized = true;
			return;
		}

		android.widget.LinearLayout.LayoutParams params;

		// Converts the gallery height dimension from px to dp and back to px for the params. Item
		// sizes are fifths of the dp value, so colorH 52 gives 10 and 40.
		int colorH = ScreenUtils.px2dip(getContext(), getResources().getDimension(R.dimen.basic_color_gallery_h));
		// Both color galleries share this one params object, which has a weight of 48.
		params = new LinearLayout.LayoutParams(w, ScreenUtils.dpToPx(getContext(), colorH), 48.0F);
		textColorGallery.setLayoutParams(params);
		bgColorGallery.setLayoutParams(params);
		textColorGallery.setGalleryItemSize(colorH / 5, colorH / 5 * 4, 0, true);
		bgColorGallery.setGalleryItemSize(colorH / 5, colorH / 5 * 4, 0, true);

		// The texture galleries get a fixed 40 dp row, and their item sizes are passed as 30 and
		// 30.
		params = new LinearLayout.LayoutParams(w, ScreenUtils.dpToPx(getContext(), 40), 48.0F);
		textTextureGallery.setLayoutParams(params);
		textTextureGallery.setGalleryItemSize(30, 30, 0, true);
		bgTextureGallery.setLayoutParams(params);
		bgTextureGallery.setGalleryItemSize(30, 30, 0, true);
	}

	/**
	 * Does nothing until setTextFixedView has supplied a view with a drawer.
	 */
	public void syncWithText(){
		if(this.textView == null) return;
		if(this.textView.getTextDrawer() == null) return;

		int i = this.textView.getTextDrawer().getTextColorIndex();
		// For the text layer, an index inside the palette selects a color slot, and an index at or
		// past colorCount selects texture i - colorCount. A negative index leaves the text
		// controls untouched.
		if(i >= 0 && i < ColorPalette.colorCount){
			textIsColor = true;
			textTextureGallery.setPointTo(6);
			textColorGallery.setPointTo(i);
			textColorGallery.setPointerVisibility(View.VISIBLE);
			textTextureGallery.setPointerVisibility(View.INVISIBLE);
			textColorGallery.invalidate();

			textAlpha = this.textView.getTextDrawer().getTextAlpha();
			// The bar shows 0xff minus the alpha, the inverse of the listener's mapping, so alpha
			// 200 sets progress 55.
			textAlphaSeekBar.setProgress(0xff - textAlpha);
			textTextureGallery.invalidate();
		} else if(i >= ColorPalette.colorCount) {
			textIsColor = false;
			textColorGallery.setPointTo(0x21);
			textTextureGallery.setPointTo(i - ColorPalette.colorCount);

			textAlpha = this.textView.getTextDrawer().getTextAlpha();
			textAlphaSeekBar.setProgress(0xff - textAlpha);
			textTextureGallery.setPointerVisibility(View.VISIBLE);
			textColorGallery.setPointerVisibility(View.INVISIBLE);
			textTextureGallery.invalidate();
			textColorGallery.invalidate();
		}

		// The background uses the same scheme, with -1 meaning none. bgColorIndex and bgIsColor
		// only change for valid indices, so after -1 they keep their earlier values.
		i = this.textView.getTextDrawer().getBgColorIndex();
		if(i >= 0 && i < ColorPalette.colorCount){
			bgIsColor = true;
			bgColorIndex = i;
			bgTextureGallery.setPointTo(5);
			bgColorGallery.setPointTo(bgColorIndex);

			bgAlpha = this.textView.getTextDrawer().getBgAlpha();
			bgAlphaSeekBar.setProgress(0xff - bgAlpha);
			bgColorGallery.setPointerVisibility(View.VISIBLE);
			bgTextureGallery.setPointerVisibility(View.INVISIBLE);
		} else if(i >= ColorPalette.colorCount){
			bgIsColor = false;
			bgColorIndex = i;
			bgColorGallery.setPointTo(0x21);
			bgTextureGallery.setPointTo(bgColorIndex - ColorPalette.colorCount);

			bgAlpha = this.textView.getTextDrawer().getBgAlpha();
			bgAlphaSeekBar.setProgress(0xff - bgAlpha);
			bgColorGallery.setPointerVisibility(View.INVISIBLE);
			bgTextureGallery.setPointerVisibility(View.VISIBLE);
		} else {
			bgColorGallery.setPointTo(0x21);
			bgTextureGallery.setPointTo(5);
			bgColorGallery.setPointerVisibility(View.INVISIBLE);
			bgTextureGallery.setPointerVisibility(View.INVISIBLE);
		}
		// The background button and the alpha bar follow whether this text has a background.
		bgEnabled = i >= 0;
		btnBgColor.setSelected(bgEnabled);

		// Listeners are attached last, once every control already reflects the drawer.
		setListeners();
	}

	/**
	 * Only stores the reference; nothing is refreshed until syncWithText is called.
	 */
	public void setTextFixedView(TextFixedView fixedView){
		this.textView = fixedView;
	}
}
