/*
 * Hosts a collage of image cells taken from a PuzzleLayout and routes touches to one of three
 * modes: dragging a border group (which resizes neighbouring cells), dragging a floating copy of a
 * cell (which swaps images on release), or passing events on to the children. setLayoutPuzzle must
 * run first. It tears down the previous cells, adds the new cells and shape views, and creates the
 * selection overlay and hint view. onLayoutSelected toggles that overlay, and the editing methods
 * act on whichever cell it currently holds. drawAll renders every cell and shape view onto an
 * export canvas scaled from the view size, then reports feature flags to an optional event
 * listener.
 */
package com.welvenex.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.canvas.Connector;
import app.canvas.LayoutGroup;
import app.canvas.LayoutImageView;
import app.canvas.LayoutItem;
import app.canvas.LayoutLine;
import app.canvas.LineShape;
import app.canvas.ShapeGroup;
import app.canvas.ShapeImageView;
import app.canvas.ShapeItem;
import app.layout.builder.PuzzleLayout;

import app.layout.ImageLayoutView;
import app.layout.LayoutConfig;
import app.layout.LayoutDraw;
import app.layout.LayoutDrawable;
import puzzle.FlurryAgentListener;
import app.layout.PaddedLayoutDraw;
import editor.PuzzleSelectedLayout;
import editor.RoundLayoutDraw;
import editor.TransformPanel;
import gpu.GpuFilterType;
import gpu.FilterApplier;
import imaging.BitmapCallback;
import imaging.ImagePicker;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Container view that also acts as the selection listener for every cell it adds in
 * setLayoutPuzzle.
 */
public class CollageView extends RelativeLayout implements LayoutImageView.OnLayoutSelectedListener {

	/**
	 * Called after each toggle in onLayoutSelected with whether the selection overlay ended up
	 * visible.
	 */
	public static interface SelectedEditListener {
		void onVisibilityChanged(boolean visible);
	}
	private PuzzleLayout puzzle;
	/**
	 * Set only when an ACTION_DOWN lands on a border and reset per puzzle; while true, the delayed
	 * hint-hiding task in setLayoutPuzzle leaves the hint shown.
	 */
	private boolean touchActive = false;
	
	private HintView hintLayout;
	/**
	 * Posts the delayed refresh, the hint-hiding task and the deferred start of a drag.
	 */
	private Handler handler = new Handler();
	/**
	 * Corner radius for cells; zero means no rounding. updateLayoutDraw reads it to decide whether
	 * to build a RoundLayoutDraw.
	 */
	private float layoutRound = 0;
	/**
	 * While non-null, dispatchTouchEvent hands every event to onDragTouch instead of hit testing
	 * borders.
	 */
	private ImageLayoutView draggingLayout; // view currently being dragged
	private SelectedEditListener editListener;
	// Layout for selected item.
	private PuzzleSelectedLayout selectedLayout;
	/**
	 * Optional outer container; if it is set before setLayoutPuzzle, the overlay and hint are
	 * added to it instead of to this view.
	 */
	private RelativeLayout selectedLayoutCan;

	/**
	 * Tracked view size used by scaleWidth and scaleHeight. It is null until the first scale call
	 * and is reset for each new puzzle.
	 */
	private PointF size;
	private float padding;
	FlurryAgentListener flurryAgentListener;

	/**
	 * Field initializers run before this body, so borderPaint is already allocated when it is
	 * configured here.
	 */
	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLUE);
		borderPaint.setStrokeWidth(5);
		transformer = new TransformPanel();
	}

	// Properties for moving/resizing layouts
	private LayoutGroup horizontalLayout; // Two layouts being resized
	private ShapeGroup verticalLayout;
	private LineShape sideLayout;
	private RectF tempRect = new RectF();
	private TransformPanel transformer; // Helper for two layout resizing

	private Paint borderPaint = new Paint();

	/**
	 * Applies the pointer movement since lastTouch to whichever border kinds were grabbed on
	 * ACTION_DOWN. Each probe loop checks only the first item of its list and leaves doTransform
	 * false once it has run an item, so the guarded group moves apply only when both lists of that
	 * group are empty. The unconditional adjustments further down then move every grabbed group,
	 * and the line geometry is refreshed after each one.
	 */
	private void moveLayouts(MotionEvent event) {
		LayoutConfig config = LayoutConfig.getInstance();
		// The delta is incremental because ACTION_MOVE updates lastTouch after this call; a last y
		// of 100 and an event at 112 give dy = 12.
		float dy = event.getY() - lastTouch.y;
		if (horizontalLayout != null) {
			boolean doTransform = true;
			for (LayoutItem layout : horizontalLayout.getBottomItems()) {
				layout.getLocationRect(tempRect);
				transformer.setLocationRect(tempRect);
				// A nested group shifts both edges, while a plain cell only resizes its bottom
				// edge.
				if (layout instanceof LayoutGroup) {
					transformer.adjustBottom(dy);
					transformer.adjustTop(dy);
				} else {
					transformer.adjustBottom(dy);
				}
				transformer.getLocationRect(tempRect);
				// The bounds check does not change the outcome: the first
				// checked item always stops the group move.
				if (transformer.getHeight() > config.getMinSize()
						&& tempRect.top >= 0
						&& (int) tempRect.bottom <= config.getHeight()) {
					doTransform = false;
				} else {
					doTransform = false;
				}
				break;
			}
			// Top items mirror the bottom case: a nested group shifts, a plain cell only moves its
			// top edge.
			for (LayoutItem layout : horizontalLayout.getTopItems()) {
				layout.getLocationRect(tempRect);
				transformer.setLocationRect(tempRect);
				if (layout instanceof LayoutGroup)
					transformer.adjustBottom(dy);
				transformer.adjustTop(dy);
				transformer.getLocationRect(tempRect);
				if (transformer.getHeight() > config.getMinSize()
						&& tempRect.top >= 0
						&& (int) tempRect.bottom <= config.getHeight())
					doTransform = false;
				else {
					doTransform = false;
				}
				break;
			}
			if (doTransform) {
				if (dy > 0) {
					horizontalLayout.adjustBottom(dy);
				} else {
					horizontalLayout.adjustTop(dy);
				}
			}
		}
		float dx = event.getX() - lastTouch.x;
		if (verticalLayout != null) {
			boolean doTransform = true;
			// Same probe horizontally; here a nested ShapeGroup shifts and a plain cell moves only
			// its right edge.
			for (LayoutItem layout : verticalLayout.getLeftItems()) {
				layout.getLocationRect(tempRect);
				transformer.setLocationRect(tempRect);
				if (layout instanceof ShapeGroup) {
					transformer.adjustLeft(dx);
				}
				transformer.adjustRight(dx);
				transformer.getLocationRect(tempRect);
				if (transformer.getWidth() > config.getMinSize()
						&& tempRect.left >= 0
						&& (int) tempRect.right <= config.getWidth()) {
					doTransform = false;
				} else {
					doTransform = false;
				}
				break;
			}
			for (LayoutItem layout : verticalLayout.getRightItems()) {
				layout.getLocationRect(tempRect);
				transformer.setLocationRect(tempRect);
				if (layout instanceof ShapeGroup) {
					transformer.adjustLeft(dx);
					transformer.adjustRight(dx);
				} else {
					transformer.adjustLeft(dx);
				}
				transformer.getLocationRect(tempRect);
				if (transformer.getWidth() > config.getMinSize()
						&& tempRect.left >= 0
						&& (int) tempRect.right <= config.getWidth())
					doTransform = false;
				else {
					doTransform = false;
				}
				break;
			}
			if (doTransform) {
				if (dx > 0) {
					verticalLayout.adjustRight(dx);
				} else {
					verticalLayout.adjustLeft(dx);
				}
			}
		}
		// The sign picks the edge: a positive delta moves the right or bottom edge, a negative one
		// the left or top edge, so dx = -5 calls adjustLeft(-5).
		if (horizontalLayout != null) {
			if (dx > 0)
				horizontalLayout.adjustRight(dx);
			else
				horizontalLayout.adjustLeft(dx);
			if (dy > 0) {
				horizontalLayout.adjustBottom(dy);
			} else {
				horizontalLayout.adjustTop(dy);
			}
			refreshLayouts();
		}

		if (sideLayout != null) {
			if (dx > 0)
				sideLayout.adjustRight(dx);
			else
				sideLayout.adjustLeft(dx);
			if (dy > 0) {
				sideLayout.adjustBottom(dy);
			} else {
				sideLayout.adjustTop(dy);
			}
			refreshLayouts();
		}

		if (verticalLayout != null) {
			if (dx > 0)
				verticalLayout.adjustRight(dx);
			else
				verticalLayout.adjustLeft(dx);
			if (dy > 0) {
				verticalLayout.adjustBottom(dy);
			} else {
				verticalLayout.adjustTop(dy);
			}
			refreshLayouts();
		}
	}

	/**
	 * Exchanges mask, source URI and filter between the dragged view's cell and the target cell.
	 * If the smaller image size is more than 0.8 of the larger, the current bitmaps are swapped
	 * directly with their matrices; 900 and 1000 give 0.9 and take this path. Otherwise both
	 * bitmaps are recycled and reloaded from their URIs; 800 and 1000 give exactly 0.8, which does
	 * not pass the test.
	 */
	private void swapLayouts(final LayoutImageView layout) {
		draggingLayout.getImageLayout().setMaskEnabled(layout.isMaskEnabled());
		draggingLayout.getImageLayout().setMaskColor(layout.getMaskColor());
		draggingLayout.getImageLayout().setOriImageUri(layout.getOriImageUri());
		draggingLayout.getImageLayout().setGpuFilterType(
				layout.getGpuFilterType());

		// These values are read from draggingLayout itself, not from the image layout that was
		// just overwritten above.
		layout.setMaskEnabled(draggingLayout.isMaskEnabled());
		layout.setMaskColor(draggingLayout.getMaskColor());
		layout.setOriImageUri(draggingLayout.getOriImageUri());
		layout.setGpuFilterType(draggingLayout.getGpuFilterType());

		float smallSize = Math.min(layout.getImageSize(),
				draggingLayout.getImageSize());
		float largeSize = Math.max(layout.getImageSize(),
				draggingLayout.getImageSize());
		float ratio = smallSize / largeSize;
		if (ratio > 0.8) {
			draggingLayout.getImageLayout().setBitmapWithMatrix(
					layout.getmBitmap(), layout.getDisplayMatrix());
			layout.setBitmapWithMatrix(draggingLayout.getmBitmap(),
					draggingLayout.getDisplayMatrix());

			layout.invalidate();
			draggingLayout.getImageLayout().invalidate();

			// On the direct path the floating view is removed and the drag ends at once.
			removeView(draggingLayout);
			draggingLayout = null;
			return;
		}
		// On the reload path both cells have their bitmaps recycled here and stay without an image
		// until their loader callbacks deliver.
		Bitmap orig = layout.getmBitmap();
		layout.recycleBitmap();
		if (orig != null)
			if (!(orig.isRecycled())) {
				orig.recycle();
			}
		Bitmap orig2 = draggingLayout.getmBitmap();
		draggingLayout.recycleBitmap();
		if (orig2 != null)
			if (!(orig2.isRecycled())) {
				orig2.recycle();
			}
		// Loads the URI now stored on the dragged view's cell, which is the image moving into that
		// cell, at that cell's image size.
		final ImagePicker picker2 = new ImagePicker();
		picker2.load(getContext(), draggingLayout.getImageLayout()
				.getOriImageUri(), draggingLayout.getImageLayout()
				.getImageSize());

		// Loads the image moving into the target cell; it is started only from picker2's callback,
		// so the two loads run one after the other.
		final ImagePicker picker = new ImagePicker();
		picker.load(getContext(), layout.getOriImageUri(), layout.getImageSize());
		picker2.setCallback(new BitmapCallback() {

			@Override
			public void onBitmapLoaded(final Bitmap bitmap) {
				// Returns quietly if the drag was cleared or the floating view lost its cell while
				// loading.
				if (draggingLayout == null
						|| draggingLayout.getImageLayout() == null)
					return;
				final GpuFilterType filterType = draggingLayout
						.getImageLayout().getGpuFilterType();
				if (filterType == GpuFilterType.NOFILTER) {
					// The incoming bitmap takes the target cell's display matrix.
					draggingLayout.getImageLayout().setBitmapWithMatrix(bitmap,
							layout.getDisplayMatrix());
				} else {
					final LayoutImageView imageLayout = draggingLayout.getImageLayout();
					FilterApplier.apply(getContext(), bitmap, filterType,
							new BitmapCallback() {
								@Override
								public void onBitmapLoaded(Bitmap filtered) {
									// The unfiltered source is recycled only once the filtered
									// copy has arrived, because the filter reads from it.
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
									}
									imageLayout.setBitmapWithMatrix(filtered,
											layout.getDisplayMatrix());
								}
							});
				}
				// Starts the second load only after the first one has delivered.
				picker.start();
			}
		});

		picker.setCallback(new BitmapCallback() {

			@Override
			public void onBitmapLoaded(final Bitmap bitmap) {
				if (draggingLayout == null)
					return;
				final GpuFilterType filterType = draggingLayout
						.getGpuFilterType();
				if (filterType == GpuFilterType.NOFILTER) {
					layout.setBitmapWithMatrix(bitmap,
							draggingLayout.getDisplayMatrix());
				} else {
					// The matrix is captured now so the filter callback does not depend on reading
					// draggingLayout later.
					final Matrix matrix = draggingLayout.getDisplayMatrix();
					FilterApplier.apply(getContext(), bitmap, filterType,
							new BitmapCallback() {
								@Override
								public void onBitmapLoaded(Bitmap filtered) {
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
									}
									layout.setBitmapWithMatrix(filtered, matrix);
									// draggingLayout is cleared only after the target has its
									// image, so touches keep going to onDragTouch until the swap
									// completes.
									draggingLayout = null;
								}
							});
					return;
				}
				draggingLayout = null;
			}
		});
		// Starts the load chain; the floating view is removed right away while draggingLayout
		// stays set until the second callback runs.
		picker2.start();
		removeView(draggingLayout);
	}

	/**
	 * Rebuilds line geometry in three ordered passes. Crossovers are cleared first so entries from
	 * the old geometry are not kept. Each Connector then updates its line and points. Extreme
	 * points are computed last, after every connector has updated.
	 */
	private void refreshLayouts() {
		for (LayoutLine line : puzzle.getLines()) {
			line.clearCrossovers();
		}
		for (LayoutImageView layout : puzzle.getImageLayouts()) {
			if (layout instanceof Connector) {
				Connector connector = (Connector) layout;
				connector.updateLine();
				connector.updatePoints();
			}
		}
		for (LayoutLine line : puzzle.getLines()) {
			line.computeExtremePoints();
		}
	}
	private boolean touchEnabled = true;

	/**
	 * Tapping the cell that is already selected while the overlay is visible hides the overlay and
	 * hint. Any other tap moves the overlay to that cell and shows both. Both paths notify the
	 * edit listener. Before a puzzle is installed, only the cell is redrawn.
	 */
	@Override
	public void onLayoutSelected(LayoutImageView selectedItem) {

		selectedItem.invalidate();
		if (selectedLayout == null)
			return;
		if (hintLayout == null)
			return;
		if (selectedLayout.getVisibility() == View.VISIBLE
				&& selectedLayout.getSelectedImageLayout() == selectedItem) {
			hintLayout.setHintControlState(HintView.HintControlState.ALL);
			selectedLayout.setVisibility(View.INVISIBLE);
			hintLayout.setHintVisibility(View.INVISIBLE);

			if (null != editListener) {
				editListener
						.onVisibilityChanged((selectedLayout.getVisibility() == View.VISIBLE) ? true
								: false);
			}
			return;
		}
		RectF locationRect = new RectF();
		selectedItem.getLayoutRect(locationRect);
		selectedLayout.setLocationRect(locationRect);
		LayoutImageView oldLayout = selectedLayout.getSelectedImageLayout();
		if (oldLayout != null) {
			// Detaches the previous cell so that only the newly selected cell reports layout
			// changes to the overlay.
			oldLayout.setLayoutListener(null);
		}
		selectedItem.setLayoutListener(selectedLayout);
		selectedLayout.setSelectedImageLayout(selectedItem);
		hintLayout.setHintControlState(HintView.HintControlState.SINGLE);
		hintLayout.setImageLayout(selectedItem);
		selectedLayout.setVisibility(View.VISIBLE);
		hintLayout.setHintVisibility(View.VISIBLE);
		hintLayout.invalidate();
		if (null != editListener) {
			editListener
					.onVisibilityChanged((selectedLayout.getVisibility() == View.VISIBLE) ? true
							: false);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any event with two or more pointers pushes that count to every cell; single-pointer
		// events do not reset it.
		if (event.getPointerCount() >= 2 && puzzle != null)
			for (LayoutImageView layout:puzzle.getImageLayouts())
			{
				layout.setPointerCount(event.getPointerCount());
			}
		if (draggingLayout != null)
			return onDragTouch(event);
		if (puzzle != null) {
			touchEnabled = puzzle.isTouchEnabled();
		}
		// Before a puzzle is installed there is nothing to hit test, so touches go to the children.
		if (!touchEnabled || puzzle == null)
			return super.dispatchTouchEvent(event);

		// getAction is compared unmasked, so pointer-down and pointer-up events with an index
		// encoded in them match none of these branches.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			horizontalLayout = null;
			verticalLayout = null;
			sideLayout = null;

			lastTouch.set(event.getX(), event.getY());
			// Geometry is refreshed once per non-null list, so hit tests below see current line
			// positions.
			if (puzzle.getSideLines() != null)
				refreshLayouts();
			if (puzzle.getVerticalGroups() != null)
				refreshLayouts();
			if (puzzle.getHorizontalGroups() != null)
				refreshLayouts();
			// This local shadows the field; the field is set only when a grab actually happens.
			boolean touchActive = false;
			{
				// Hit tests run in the order horizontal groups, vertical groups, side lines, and
				// one of each kind can be grabbed by the same touch.
				for (LayoutGroup group : puzzle.getHorizontalGroups()) {
					if (group.containsPoint(event.getX(), event.getY())) {
						horizontalLayout = group;
						touchActive = true;
						System.out.println("DD-Horizontal");
						break;
					}
				}
			}
			for (ShapeGroup group : puzzle.getVerticalGroups()) {
				if (group.hitTest(event.getX(), event.getY())) {
					verticalLayout = group;
					touchActive = true;
					System.out.println("DD-Vertical");
					break;
				}
			}
			for (LineShape line : puzzle.getSideLines()) {
				if (line.hitTest(event.getX(), event.getY())) {
					sideLayout = line;
					touchActive = true;
					break;
				}
			}

			if (touchActive) {
				this.touchActive = true;
				// Cells stay disabled for the rest of the border gesture; ACTION_UP re-enables
				// them.
				puzzle.setLayoutsEnabled(false);
				if (null != hintLayout) {
					hintLayout .setVisibility(View.VISIBLE);;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveLayouts(event);
			lastTouch.x = event.getX();
			lastTouch.y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Cells are re-enabled on every up, whether or not a border was grabbed, and the hint
			// is hidden when no cell is selected.
			puzzle.setLayoutsEnabled(true);
			if (null != selectedLayout && null != hintLayout) {
				if (selectedLayout.getVisibility() == View.INVISIBLE)
					hintLayout.setVisibility(View.INVISIBLE);
			}
		}
				
		if (hintLayout != null)
			hintLayout.invalidate();
		
		// In pass-through mode the children see the event as well; otherwise it is consumed and a
		// relayout is requested so the children take their new bounds.
		if (puzzle.isPassThrough()) {
			return super.dispatchTouchEvent(event);
		} else {
			requestLayout();
			return true;
		}
	}

	public float getLayoutRoundScale() {
		return layoutRound;
	}

	public float getPaddingLayout() {
		return padding;
	}

	public PuzzleSelectedLayout getSelectedLayout() {
		return selectedLayout;
	}

	public RelativeLayout getSelectedLayoutCan() {
		return selectedLayoutCan;
	}

	public void hideSelected() {
		if (selectedLayout != null)
			selectedLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Chooses the next draw strategy for the selected cell. Any draw that is not a LayoutDrawable
	 * becomes a new LayoutDrawable. An existing LayoutDrawable becomes a PaddedLayoutDraw for a
	 * Connector, a RoundLayoutDraw when the radius is non-zero, or null otherwise. So a plain cell
	 * with radius 0 alternates between null and LayoutDrawable on repeated calls.
	 */
	public void updateLayoutDraw() {
		if (selectedLayout == null)
			return;
		final LayoutImageView layout = selectedLayout.getSelectedImageLayout();
		if (layout == null)
			return;
		LayoutDraw draw = null;
		if (!(layout.getLayoutDraw() instanceof LayoutDrawable))
			draw = new LayoutDrawable(layout);
		else if (layout instanceof Connector) {
			Connector connector = (Connector) layout;
			draw = new PaddedLayoutDraw(layout, connector.getPath());
		} else if (layoutRound != 0) {
			RoundLayoutDraw drawRound = new RoundLayoutDraw(layout);
			drawRound.setRadius(layoutRound);
			drawRound.setSpacing(puzzle.getPadding());
			draw = drawRound;

		} else {
			draw = null;
		}
		layout.setLayoutDraw(draw);
		layout.invalidate();

	}

	/**
	 * Draws one cell onto an export canvas, clipped to the cell rectangle mapped from view to
	 * canvas coordinates. Without a LayoutDraw, the image matrix is shifted to the cell origin and
	 * then scaled by canvasWidth / getWidth(); because the shift comes first, the offset is scaled
	 * too. With a 540-pixel view and a 1080-pixel canvas, a cell at left 100 starts at x 200. The
	 * width ratio is used for both axes. save/restore scopes the clip to this cell.
	 */
	public void drawLayout(LayoutImageView layout, Canvas canvas,
			int canvasWidth, int canvasHeight) {
		canvas.save();
		RectF locationRect = new RectF();
		layout.getLayoutRect(locationRect);
		LayoutConfig config = LayoutConfig.getInstance();

		canvas.clipRect(new RectF(
				config.scale(locationRect.left, canvasWidth, getWidth()),
				config.scale(locationRect.top, canvasHeight,
						getHeight()), config.scale(locationRect.right,
						canvasWidth, getWidth()), config.scale(
						locationRect.bottom, canvasHeight, getHeight())));
		if (layout.getLayoutDraw() != null) {
			layout.getLayoutDraw().draw(canvas, canvasWidth, canvasHeight,
					getWidth(), getHeight());
		} else {
			// Without a layout draw, the item's drawable must be an IBitmapDrawable.
			IBitmapDrawable drawable = (IBitmapDrawable) layout.getDrawable();
			if (drawable != null) {
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					Matrix matrix = layout.getImageViewMatrix();
					Matrix copy = new Matrix();
					copy.set(matrix);
					float scale = canvasWidth / (float) getWidth();
					copy.postTranslate(locationRect.left, locationRect.top);
					copy.postScale(scale, scale);
					canvas.drawBitmap(bitmap, copy, null);
				}
			}
		}
		// drawColor fills only the clipped cell, tinting it with the mask colour.
		if (layout.isMaskEnabled())
			canvas.drawColor(layout.getMaskColor());
		canvas.restore();
	}

	public void flipSelectedHorizontal() {
		if (selectedLayout == null)
			return;
		LayoutImageView selected = selectedLayout.getSelectedImageLayout();
		if (selected == null)
			return;
		selected.flipHorizontal();
	}

	public void flipSelectedVertical() {
		if (selectedLayout == null)
			return;
		LayoutImageView selected = selectedLayout.getSelectedImageLayout();
		if (selected == null)
			return;
		selected.flipVertical();
	}

	/**
	 * Draws the cells in puzzle order and then the shape views on top of them, while collecting
	 * which features are in use. It then reports two events to the listener when one is set. Any
	 * canvas that is not square is reported as "5:4".
	 */
	public void drawAll(Canvas canvas, int canvasWidth, int canvasHeight) {
		boolean isFilter = false;
		boolean isRound = false;
		boolean isIrregular = false;

		Map<String, String> map = null;

		for (LayoutImageView layout : puzzle.getImageLayouts()) {
			if (layout.getGpuFilterType() != GpuFilterType.NOFILTER) {
				isFilter = true;
			}
			if (layout.getLayoutDraw() instanceof LayoutDrawable
					|| layout.getLayoutDraw() instanceof RoundLayoutDraw) {
				isRound = true;
			}
			if (layout.getLayoutDraw() instanceof PaddedLayoutDraw) {
				isIrregular = true;
			}
			drawLayout(layout, canvas, canvasWidth, canvasHeight);
		}
		for (ShapeImageView shapeView : puzzle.getImageViews()) {

			RectF locationRect = new RectF();
			shapeView.getLocationRect(locationRect);
			LayoutConfig config = LayoutConfig.getInstance();

			// Shape views are stretched into their rectangle mapped to the canvas, with each axis
			// scaled separately.
			RectF destRect = new RectF(config.scale(
					locationRect.left, canvasWidth, getWidth()),
					config.scale(locationRect.top, canvasHeight,
							getHeight()), config.scale(
							locationRect.right, canvasWidth, getWidth()),
					config.scale(locationRect.bottom, canvasHeight,
							getHeight()));
			Bitmap iconBitmap = shapeView.getBitmap();
			if (iconBitmap != null && !(iconBitmap.isRecycled())) {
				canvas.drawBitmap(iconBitmap, new Rect(0, 0,
						iconBitmap.getWidth(), iconBitmap.getHeight()),
						destRect, null);
			}
		}
		map = new HashMap<String, String>();
		if (isFilter) {
			map.put("isFilter", "YES");
		} else {
			map.put("isFilter", "NO");
		}
		// The padding flag reads the stored field, not the cells.
		if (padding == 0) {
			map.put("isPadding", "NO");
		} else {
			map.put("isPadding", "YES");
		}
		if (isRound) {
			map.put("isRound", "YES");
		} else {
			map.put("isRound", "NO");
		}
		if (isIrregular) {
			map.put("isIrregular", "YES");
		} else {
			map.put("isIrregular", "NO");
		}
		if (canvasWidth == canvasHeight) {
			map.put("isScale", "1:1");
		} else
			map.put("isScale", "5:4");

		if (flurryAgentListener != null)
			flurryAgentListener.logEvent("share4", map);

		map = new HashMap<String, String>();
		map.put("templateName", puzzle.getTemplateName());
		if (flurryAgentListener != null)
			flurryAgentListener.logEvent("template4", map);
	}

	/**
	 * Raises the selected cell's zoom by 0.15 per call, for example from 1.0 to 1.15.
	 */
	public void zoomIn() {
		if (selectedLayout == null)
			return;
		// The selected cell is a LayoutImageView, which is used here through its
		// ImageViewTouchBase type.
		ImageViewTouchBase selected = selectedLayout.getSelectedImageLayout();
		if (selected == null)
			return;
		selected.zoomTo(selected.getScale() + 0.15f,
				100.0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void zoomOut() {
		if (selectedLayout == null)
			return;
		ImageViewTouchBase selected = selectedLayout.getSelectedImageLayout();
		if (selected == null)
			return;
		selected.zoomTo(selected.getScale() - 0.15f,
				100.0f);
	}

	/**
	 * Replaces the selected cell's bitmap with a copy rotated 90 degrees around its centre,
	 * keeping the current display matrix and passing a zoom range of 1 to 4.
	 */
	public void rotateSelected() {

		if (selectedLayout == null)
			return;
		LayoutImageView layout = selectedLayout.getSelectedImageLayout();
		if (layout == null)
			return;
		Bitmap bitmap = layout.getmBitmap();
		if (bitmap == null || bitmap.isRecycled())
			return;
		Matrix rotate = new Matrix();
		rotate.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), rotate, true);
		// createBitmap can hand back the source itself; the source is recycled only when a new
		// bitmap was made. The view's image is cleared first so it never draws a recycled bitmap.
		if (bitmap != rotated) {
			if (!bitmap.isRecycled()) {
				layout.setImageBitmap(null);
				bitmap.recycle();
			}
		}
		layout.setImageBitmap(rotated, layout.getDisplayMatrix(), 1.0f,
				4.0f);
	}

	/**
	 * Scales horizontal coordinates for the whole puzzle. Cells and horizontal groups scale their
	 * x extent. Vertical groups move only their centre and keep their width, so divider handles do
	 * not grow. The view width is then updated from the tracked size and rounded to the nearest
	 * pixel, so 540.6 becomes 541.
	 */
	public void scaleWidth(float scale) {
		LayoutConfig config = LayoutConfig.getInstance();
		RectF tempRect = new RectF();
		for (LayoutImageView child : puzzle.getImageLayouts()) {
			child.getLocationRect(tempRect);
			config.scaleRect(tempRect, scale, 1);
			RectF boundsRect = new RectF();
			boundsRect.left = tempRect.left * scale;

			child.setLocationRect(tempRect);
			if (child instanceof Connector) {
				Connector connector = (Connector) child;
				connector.scaleWidth(scale);
			}
		}
		for (LayoutGroup child : puzzle.getHorizontalGroups()) {
			child.getLocationRect(tempRect);
			config.scaleRect(tempRect, scale, 1);
			child.setLocationRect(tempRect);
		}
		for (ShapeGroup child : puzzle.getVerticalGroups()) {
			child.getLocationRect(tempRect);
			float center = config.scaleCoord(tempRect.left + tempRect.width()
					/ 2, scale);
			float half = tempRect.width() / 2;
			tempRect.left = center - half;
			tempRect.right = center + half;
			child.setLocationRect(tempRect);
		}

		// The size is captured lazily from the current view, then accumulated, so repeated calls
		// build on the unrounded tracked value rather than on the integer params.
		if (size == null)
			size = new PointF(getWidth(), getHeight());
		RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
		size.x = config.scaleCoord(size.x, scale);
		params.width = (int) (size.x + 0.5f);
		if (hintLayout != null)
			hintLayout.onScaleWidth(scale);
	}

	/**
	 * Mirror of scaleWidth for the vertical axis: horizontal groups keep their height and only
	 * move their centre.
	 */
	public void scaleHeight(float scale) {
		LayoutConfig config = LayoutConfig.getInstance();
		RectF tempRect = new RectF();
		for (LayoutImageView child : puzzle.getImageLayouts()) {
			child.getLocationRect(tempRect);
			config.scaleRect(tempRect, 1, scale);
			child.setLocationRect(tempRect);
			if (child instanceof Connector) {
				Connector connector = (Connector) child;
				connector.scaleHeight(scale);
			}

		}
		for (LayoutGroup child : puzzle.getHorizontalGroups()) {
			child.getLocationRect(tempRect);
			float center = config.scaleCoord(tempRect.top + tempRect.height()
					/ 2, scale);
			float half = tempRect.height() / 2;
			tempRect.top = center - half;
			tempRect.bottom = center + half;
			child.setLocationRect(tempRect);
		}
		for (ShapeGroup child : puzzle.getVerticalGroups()) {
			child.getLocationRect(tempRect);
			config.scaleRect(tempRect, 1, scale);
			child.setLocationRect(tempRect);
		}

		if (size == null)
			size = new PointF(getWidth(), getHeight());
		RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
		size.y = config.scaleCoord(size.y, scale);
		params.height = (int) (size.y + 0.5f);
		if (hintLayout != null)
			hintLayout.onScaleHeight(scale);
	}

	/**
	 * Applies one padding value to every cell and, when side lines exist, as their offset. The
	 * stored value is what drawAll reports.
	 */
	public void setAllpadding(float padding) {
		this.padding = LayoutConfig.getInstance().scale(padding);
		this.padding = padding;
		for (LayoutImageView layout : puzzle.getImageLayouts())
			layout.setPaddingLayout(padding);
		if (puzzle.getSideLines() != null)
			for (LineShape layout : puzzle.getSideLines()) {
				layout.setOffset(padding);
			}

	}

	public void setFlurryAgentListener(FlurryAgentListener flurryAgentListener) {
		this.flurryAgentListener = flurryAgentListener;
	}

	/**
	 * Tears down the current puzzle, if there is one, then installs the new one. Teardown hides
	 * each cell, detaches and recycles its bitmap, frees the shape bitmaps, removes all children
	 * and drops the overlay and hint. Passing null performs only the teardown.
	 */
	public void setLayoutPuzzle(PuzzleLayout puzzleView) {
		if (puzzle != null) {
			for (LayoutImageView layout : puzzle.getImageLayouts()) {
				if (layout != null) {
					layout.setVisibility(View.INVISIBLE);
					Bitmap bitmap = layout.getmBitmap();
					// The image is detached before recycling so the view never draws a recycled
					// bitmap.
					layout.setImageBitmap(null);

					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
			for (ShapeImageView shapeView : puzzle.getImageViews()) {
				shapeView.recycleBitmap();
			}
			removeAllViews();
			selectedLayout = null;
			if (selectedLayoutCan != null)
				selectedLayoutCan.removeAllViews();

			hintLayout = null;

		}
		puzzle = puzzleView;
		if (puzzle != null) {
			touchActive = false;
			// Cells and shape views are added before the overlay and hint, so the overlay and hint
			// sit above them when they share this view.
			puzzle.setCollageView(this);
			for (LayoutImageView child : puzzle.getImageLayouts()) {
				addView(child);
				child.setSelectedLayoutListener(this);
			}
			for (ShapeImageView shapeView : puzzle.getImageViews()) {

				shapeView.loadBitmap();
				addView(shapeView);

			}

			selectedLayout = new PuzzleSelectedLayout(getContext());
			selectedLayout.setLayoutPuzzle(puzzle);
			selectedLayout.setVisibility(INVISIBLE);
			hintLayout = new HintView(getContext(), puzzle);
			size = null;
			if (selectedLayoutCan != null) {
				selectedLayoutCan.addView(selectedLayout);
				selectedLayoutCan.addView(hintLayout,
						new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
			} else {
				addView(selectedLayout);
				addView(hintLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
			// Refreshes the line geometry once, half a second after install; the puzzle is read at
			// run time.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (puzzle.getLines() != null) {
						refreshLayouts();
						requestLayout();
					}
				}
			}, 500);
			handler.postDelayed(new Runnable() {
				// Captures the hint current at scheduling time; if another puzzle is installed
				// within 3 seconds, the hint fields differ and the task does nothing.
				private HintView hint = hintLayout;

				@Override
				public void run() {
					if (!touchActive && hintLayout != null
							&& selectedLayout != null) {
						if (hint != hintLayout)
							return;
						if (selectedLayout.getVisibility() != View.VISIBLE) {
							hintLayout.setVisibility(View.INVISIBLE);
						}
					}
				}
			}, 3000);
			invalidate();
		}
	}

	/**
	 * A radius of zero removes every RoundLayoutDraw. A non-zero radius first gives a
	 * RoundLayoutDraw to each cell that has no draw, then sets the radius on every
	 * RoundLayoutDraw, so cells with other draw types keep them. Connectors and ShapeItems always
	 * receive the value as well.
	 */
	public void setLayoutRound(float round) {
		layoutRound = round;
		if (round == 0) {
			for (LayoutImageView layout : puzzle.getImageLayouts()) {
				if (layout.getLayoutDraw() instanceof RoundLayoutDraw) {
					layout.setLayoutDraw(null);
					layout.invalidate();
				}
			}

		} else {
			for (LayoutImageView layout : puzzle.getImageLayouts()) {
				if (layout.getLayoutDraw() == null) {
					RoundLayoutDraw draw = new RoundLayoutDraw(layout);
					draw.setSpacing(puzzle.getPadding());
					layout.setLayoutDraw(draw);
				}

			}
			for (LayoutImageView layout : puzzle.getImageLayouts()) {
				LayoutDraw layoutDraw = layout.getLayoutDraw();
				if (layoutDraw instanceof RoundLayoutDraw) {
					RoundLayoutDraw roundLayoutDraw = (RoundLayoutDraw) layoutDraw;
					roundLayoutDraw.setRadius(layoutRound);
					layout.invalidate();
				}
			}
		}
		for (LayoutImageView layout : puzzle.getImageLayouts()) {
			if (layout instanceof Connector) {
				((Connector) layout).setLayoutRound(round);
			}
			if (layout instanceof ShapeItem) {
				((ShapeItem) layout).setLayoutRound(round);
			}
		}
		if (puzzle.getLines() != null)
			refreshLayouts();
	}

	/**
	 * Only stores the radius; cells are not updated until updateLayoutDraw or setLayoutRound runs.
	 */
	public void setLayoutRoundScale(float layoutRound) {
		this.layoutRound = layoutRound;
	}

	public void setSelectedEditListener(SelectedEditListener listener) {
		editListener = listener;
	}

	public void setSelectedLayoutCan(RelativeLayout selectedLayoutCan) {
		this.selectedLayoutCan = selectedLayoutCan;
	}

	/**
	 * The start is posted so it runs after the current event has been dispatched. It does nothing
	 * if a drag is already in progress. Otherwise it adds the floating view and marks every cell
	 * as avoided, after which touches go to onDragTouch.
	 */
	public void startDragging(final ImageLayoutView layout) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (layout == null)
					return;
				if (draggingLayout != null)
					return;
				draggingLayout = layout;

				addView(draggingLayout);
				for (LayoutImageView child : puzzle.getImageLayouts()) {
					child.setIsAvoid(true);
					child.invalidate();
				}
			}
		});
		return;
	}

	/* FreeForm Drag */
	private PointF lastTouch = new PointF();

	/**
	 * Acts only while the overlay is shown. White turns the mask off; any other colour enables the
	 * mask with that colour.
	 */
	public void setSeletLayoutColor(int color) {
		if (selectedLayout == null)
			return;
		if (selectedLayout.getVisibility() != View.VISIBLE)
			return;
		LayoutImageView selected = selectedLayout.getSelectedImageLayout();
		if (selected == null)
			return;
		if (color == Color.WHITE) {
			selected.setMaskEnabled(false);
		} else {
			selected.setMaskEnabled(true);
			selected.setMaskColor(color);
		}
		selected.invalidate();
	}

	/**
	 * Drives the floating copy. Move shifts it by the delta and clears the avoid mark only on
	 * cells under the pointer. Up clears every mark and swaps with each cell containing the point.
	 * Other actions are consumed without a redraw.
	 */
	public boolean onDragTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			lastTouch.set(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - lastTouch.y;
			if (dy > 0) {
				draggingLayout.adjustBottom(dy);
			} else {
				draggingLayout.adjustTop(dy);
			}
			float dx = event.getX() - lastTouch.x;
			if (dx > 0)
				draggingLayout.adjustRight(dx);
			else
				draggingLayout.adjustLeft(dx);
			for (LayoutImageView child : puzzle.getImageLayouts()) {
				if (child.isPointInside(event.getX(), event.getY())) {
					child.setIsAvoid(false);
				} else {
					child.setIsAvoid(true);
				}
				child.invalidate();
			}
			lastTouch.x = event.getX();
			lastTouch.y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean avoid = true;
			for (LayoutImageView child : puzzle.getImageLayouts()) {
				child.setIsAvoid(false);
				child.invalidate();
				// The null check stops further swaps once a direct swap has already ended the
				// drag.
				if (draggingLayout != null
						&& child.isPointInside(event.getX(), event.getY())) {
					swapLayouts(child);
					avoid = false;
				}
			}
			// Releasing away from every cell swaps the floating view back with its own cell, which
			// also ends the drag.
			if (avoid && draggingLayout != null) {
				swapLayouts(draggingLayout.getImageLayout());
			}
		} else
			return true;
		invalidate();
		return true;

	}
}
