/*
 * Draws drop shadows under each cell of a puzzle layout by reusing three shape objects (rect,
 * oval, path) and swapping between them per cell. The cell's draw object decides the shape: a
 * LayoutDrawable gives an oval, a PaddedLayoutDraw gives a path, and anything else gives a rounded
 * rect. onDraw places shadows in view coordinates offset by the view padding and uses one shared
 * ShadowParams. drawPuzzle draws onto a caller-supplied canvas, mapping each cell through padding,
 * zoom and LayoutConfig.scale, and builds fresh ShadowParams for each cell. setPuzzle must be
 * called before either draw path, since both loop over the puzzle's image layouts.
 */
package com.welvenex.eidstorymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.canvas.Connector;
import app.canvas.LayoutImageView;
import app.canvas.ShapeItem;
import app.layout.builder.PuzzleLayout;

import app.layout.LayoutConfig;
import app.layout.LayoutDrawable;
import app.layout.PaddedLayoutDraw;

import shadow.BaseShape;
import shadow.OvalShape;
import shadow.PathShape;
import shadow.RectShape;
import shadow.ShadowDepth;
import shadow.ShadowParams;

import java.util.List;

public class ShadowBackgroundView extends View {

    /**
     * Shadow settings for onDraw, set once at Depth3 in initShapes; drawPuzzle does not touch it.
     */
    private ShadowParams shadow;

    /**
     * Always points at one of the three instances below, so switching shape only swaps a
     * reference; it starts as rectShape.
     */
    private BaseShape currentShape = null;
    private OvalShape ovalShape;
    private RectShape rectShape;
    private PathShape pathShape;

    private PuzzleLayout puzzle;
    /**
     * Reused by onDraw on every frame to avoid allocating; drawPuzzle declares its own local with
     * the same name.
     */
    private RectF bounds;

    /**
     * The product shadowDepth * layoutRound is what both draw paths pass to LayoutConfig for the
     * rect corner radius, so a layoutRound of 0 passes 0.
     */
    private float layoutRound = 0;
    private float shadowDepth = LayoutConfig.defaultShadowDepth;

    public ShadowBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initShapes();
    }

    public enum Shape {
        RECT, OVAL, PATH
    }

    /**
     * Called from onDraw on every frame; the version check limits setLayerType to Honeycomb and
     * later.
     */
    private void setSoftwareLayer(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initShapes() {
        shadow = new ShadowParams();
        shadow.initDepth(getContext(), ShadowDepth.Depth3);
        ovalShape = new OvalShape();
        rectShape = new RectShape();
        pathShape = new PathShape();

        currentShape = rectShape;

        bounds = new RectF();
    }

    // An oval shadow is drawn as a circle centred in the rect
    private void shrinkToSquare(RectF rect) {
        if (currentShape != ovalShape) {
            return;
        }
        // Trims the longer side equally at both ends. For example, a 100x60 rect gives d = 20 and
        // becomes 60x60 with the same centre; a square gives d = 0 and is unchanged.
        if (rect.width() < rect.height()) {
            final float d = (rect.height() - rect.width()) / 2f;
            rect.top += d;
            rect.bottom -= d;
        } else {
            final float d = (rect.width() - rect.height()) / 2f;
            rect.left += d;
            rect.right -= d;
        }
    }

    /**
     * Needs setPuzzle first. zoomInW and zoomInH scale each axis, padding is applied before that
     * scale, and the four puzzle edges are handed to LayoutConfig.scale for each coordinate.
     */
    public void drawPuzzle(Canvas canvas, float zoomInW, float zoomInH, float padding,
                           int puzzleLeft, int puzzleTop, int puzzleRight, int puzzleBottom) {
        final LayoutConfig layoutConfig = LayoutConfig.getInstance();

        // The translation comes first, so the padding is scaled too: with padding 10 and zoom 2,
        // the point (0,0) maps to (20,20).
        Matrix matrix = new Matrix();
        matrix.postTranslate(padding, padding);
        matrix.postScale(zoomInW, zoomInH);

        RectF bounds = new RectF();
        for (LayoutImageView item : puzzle.getImageLayouts()) {
            item.getLayoutRect(bounds);
            matrix.mapRect(bounds);
            RectF tmp = new RectF(LayoutConfig.scale(bounds.left, puzzleLeft, puzzleRight),
                    LayoutConfig.scale(bounds.top, puzzleTop, puzzleBottom),
                    LayoutConfig.scale(bounds.right, puzzleLeft, puzzleRight),
                    LayoutConfig.scale(bounds.bottom, puzzleTop, puzzleBottom));
            // Unlike onDraw, the radius is scaled against the larger canvas side, so it follows
            // the target canvas size.
            rectShape.setRadius(layoutConfig.getScaledRadius(shadowDepth * layoutRound, Math.max(canvas.getWidth(), canvas.getHeight())));
            setShape(item.getLayoutDraw() instanceof LayoutDrawable ? Shape.OVAL : (item.getLayoutDraw() instanceof PaddedLayoutDraw ? Shape.PATH : Shape.RECT));
            // Must follow setShape, because shrinkToSquare only acts when the oval is current.
            shrinkToSquare(tmp);

            // A new object per cell keeps the in-place scaling of offsets and blur from
            // compounding across cells, as it would on a shared instance.
            ShadowParams shadowParams = new ShadowParams();
            shadowParams.initDepth(getContext(), ShadowDepth.Depth3);
            shadowParams.bottomShadowOffset = LayoutConfig.scale(shadowParams.bottomShadowOffset, puzzleTop, getHeight());
            shadowParams.topShadowOffset = LayoutConfig.scale(shadowParams.topShadowOffset, puzzleTop, getHeight());
            shadowParams.bottomShadowBlur = LayoutConfig.scale(shadowParams.bottomShadowBlur, puzzleTop, getHeight());
            shadowParams.topShadowBlur = LayoutConfig.scale(shadowParams.topShadowBlur, puzzleTop, getHeight());
            currentShape.setup(shadowParams, (int) tmp.left, (int) tmp.top, (int) tmp.right, (int) tmp.bottom);

            if (currentShape instanceof PathShape && item instanceof Connector) {

                // Path points below are built in absolute canvas coordinates, so the shape is set
                // up again from the origin out to the cell's right and bottom edges.
                currentShape.setup(shadowParams, 0, 0, (int) tmp.right, (int) tmp.bottom);

                Path path = new Path();
                Connector vertexItem = (Connector) item;
                // A zero round value traces straight edges through the vertex list; any other
                // value uses the bezier list.
                float m = vertexItem.getLayoutRound();
                if (m == 0) {
                    List<PointF> vertexList = vertexItem.getVertexPointList();

                    boolean firstPoint = true;
                    for (PointF point : vertexList) {
                        // Each point is scaled against the puzzle edges, then zoomed, then shifted
                        // by twice the padding.
                        float drawX = LayoutConfig.scale(point.x, puzzleLeft, puzzleRight) * zoomInW + 2 * padding;
                        float drawY = LayoutConfig.scale(point.y, puzzleTop, puzzleBottom) * zoomInH + 2 * padding;

                        if (firstPoint) {
                            firstPoint = false;
                            path.moveTo(drawX, drawY);
                        }
                        Log.i("MyData", "name " + vertexItem.getName() + " x " + drawX + " y " + drawY);
                        path.lineTo(drawX, drawY);
                    }
                } else {
                    List<PointF> bezierPoint = vertexItem.getBezierPointList();

                    boolean firstPoint = true;
                    // The list is read in triples (vertex, control point, end point), so its size
                    // must be a multiple of 3; otherwise get(i + 1) or get(i + 2) runs past the
                    // end.
                    for (int i = 0; i < bezierPoint.size(); i += 3) {
                        // Draw vertex
                        float drawXVertex = LayoutConfig.scale(bezierPoint.get(i).x, puzzleLeft, puzzleRight) * zoomInW + 2 * padding;
                        float drawYVertex = LayoutConfig.scale(bezierPoint.get(i).y, puzzleTop, puzzleBottom) * zoomInH + 2 * padding;
                        if (firstPoint) {
                            firstPoint = false;
                            path.moveTo(drawXVertex, drawYVertex);
                        }
                        path.lineTo(drawXVertex, drawYVertex);

                        // Draw bezier
                        float drawXBezier = LayoutConfig.scale(bezierPoint.get(i + 1).x, puzzleLeft, puzzleRight) * zoomInW + 2 * padding;
                        float drawYBezier = LayoutConfig.scale(bezierPoint.get(i + 1).y, puzzleTop, puzzleBottom) * zoomInH + 2 * padding;

                        float drawX = LayoutConfig.scale(bezierPoint.get(i + 2).x, puzzleLeft, puzzleRight) * zoomInW + 2 * padding;
                        float drawY = LayoutConfig.scale(bezierPoint.get(i + 2).y, puzzleTop, puzzleBottom) * zoomInH + 2 * padding;

                        path.quadTo(drawXBezier, drawYBezier, drawX, drawY);
                    }
                }

                // Joins the last point back to the first so the shadow outline is a closed shape.
                path.close();
                ((PathShape) currentShape).setPath(path);
            } else if (currentShape instanceof PathShape && item instanceof ShapeItem) {

                currentShape.setup(shadowParams, 0, 0, (int) tmp.right, (int) tmp.bottom);

                ShapeItem shapeItem = (ShapeItem) item;
                // Path's copy constructor is used so that the transform below leaves the item's
                // own path unchanged.
                Path path = new Path(shapeItem.getDrawPath());
                RectF bound = new RectF();
                shapeItem.getLayoutRect(bound);

                // One factor is used for both axes. For example, zoomInW 2, puzzleLeft 100 and
                // puzzleRight 400 give 0.5.
                float zoomIn = zoomInW * puzzleLeft / puzzleRight;

                Matrix matrix1 = new Matrix();
                matrix1.setScale(zoomIn, zoomIn);

                // Scaling happens about the origin, then the path is moved to the cell's scaled
                // top-left plus twice the padding, the same offset the connector points use.
                matrix1.postTranslate(padding * 2 + zoomInW * LayoutConfig.scale(bound.left, puzzleLeft, puzzleRight), padding * 2 + zoomInH * LayoutConfig.scale(bound.top, puzzleTop, puzzleBottom));

                path.transform(matrix1);
                path.close();
                ((PathShape) currentShape).setPath(path);

            }

            currentShape.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setSoftwareLayer(this);

        // draw layout
        for (LayoutImageView item : puzzle.getImageLayouts()) {
            // Layout rects are shifted by the view's left and top padding so shadows line up with
            // the padded content.
            item.getLayoutRect(bounds);

            bounds.left = bounds.left + getPaddingLeft();
            bounds.right = bounds.right + getPaddingLeft();
            bounds.top = bounds.top + getPaddingTop();
            bounds.bottom = bounds.bottom + getPaddingTop();

            // Uses the unscaled radius, since this draws at the view's own size.
            rectShape.setRadius(LayoutConfig.getInstance().getRadius(shadowDepth * layoutRound));

            setShape(item.getLayoutDraw() instanceof LayoutDrawable ? Shape.OVAL : (item.getLayoutDraw() instanceof PaddedLayoutDraw ? Shape.PATH : Shape.RECT));
            shrinkToSquare(bounds);

            currentShape.setup(shadow, (int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);

            // In this path the connector or shape item's path is passed on as the item provides
            // it, with no transform.
            if (currentShape instanceof PathShape && item instanceof Connector) {
                ((PathShape) currentShape).setPath(((Connector) item).getPath());
            }

            if (currentShape instanceof PathShape && item instanceof ShapeItem) {
                ((PathShape) currentShape).setPath(((ShapeItem) item).getDrawPath());
            }

            currentShape.draw(canvas);
        }
    }

    /**
     * Only stores the value; it takes effect on the next draw.
     */
    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
    }

    /**
     * The depth is read once here, so a later change in the puzzle is seen only when setPuzzle is
     * called again.
     */
    public void setPuzzle(PuzzleLayout puzzle) {
        this.puzzle = puzzle;
        shadowDepth = puzzle.getShadowDepth();
    }

    /**
     * Returns early when the current shape is already of the requested kind. The only effect is
     * swapping the reference, so calling it for every cell costs nothing.
     */
    public void setShape(Shape shape) {
        if (shape == Shape.RECT) {
            if (currentShape instanceof RectShape) {
                return;
            }
            currentShape = rectShape;
        } else if (shape == Shape.OVAL) {
            if (currentShape instanceof OvalShape) {
                return;
            }
            currentShape = ovalShape;
        } else if (shape == Shape.PATH) {
            if (currentShape instanceof PathShape) {
                return;
            }
            currentShape = pathShape;
        }
    }

    @Deprecated
    public void setShape(boolean square) {
        if (square) {
            if (currentShape instanceof RectShape) {
                return;
            }
            currentShape = rectShape;
        } else {
            if (currentShape instanceof OvalShape) {
                return;
            }
            currentShape = ovalShape;
        }
    }

}
