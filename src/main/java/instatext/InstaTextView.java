package instatext;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.sticker.view.StickerCanvasView;

import java.util.ArrayList;
import java.util.List;

import app.editor.cursor.TextEditorView;
import puzzle.FlurryAgentListener;
import stickeritem.StickerItem;
import textdrawer.TextDrawer;
import textsticker.TextSticker;

/**
 * The text overlay an editor puts over its screen: it opens the text editor on a new label or on
 * an existing text sticker and, when the label is finished, adds the label to the sticker canvas
 * given to its ShowTextView (or redraws the edited sticker). The host hears onTextApplied when a
 * label has gone to the canvas and onTextCancelled when the editor has closed, applied or not.
 */
public class InstaTextView extends FrameLayout {

    public interface FinishEditTextListener {
        void onTextApplied();

        void onTextCancelled();
    }

    private static List<Typeface> tfList = new ArrayList<>();
    public static FlurryAgentListener eventLogger;

    private final ShowTextView showTextView;
    private final TextEditorView editorView;
    private FinishEditTextListener finishListener;
    private TextDrawer editedDrawer;

    public InstaTextView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showTextView = new ShowTextView(context);
        addView(showTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editorView = new TextEditorView(context);
        editorView.setInstaTextView(this);
        editorView.setVisibility(View.GONE);
        addView(editorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public void setFinishEditTextCall(FinishEditTextListener listener) {
        this.finishListener = listener;
    }

    public ShowTextView getShowTextView() {
        return showTextView;
    }

    /**
     * Opens the editor on a new label with the default text.
     */
    public void addDefaultText() {
        editedDrawer = null;
        openEditor(new TextDrawer(getContext(), getContext().getString(R.string.textcut_default_text)));
    }

    /**
     * Opens the editor on the label of an existing text sticker.
     */
    public void editText(TextDrawer textDrawer) {
        editedDrawer = textDrawer;
        openEditor(textDrawer);
    }

    private void openEditor(TextDrawer drawer) {
        editorView.setVisibility(View.VISIBLE);
        editorView.startEditing(drawer);
    }

    /**
     * The finished label goes to the canvas: a new one as a text sticker in the canvas centre, an
     * edited one redrawn in place. An empty new label is dropped.
     */
    public void finishLabelPreview(TextDrawer textDrawer) {
        StickerCanvasView canvas = showTextView.canvasView;
        if (canvas != null && textDrawer != null) {
            if (textDrawer == editedDrawer) {
                refreshSticker(canvas, textDrawer);
            } else if (textDrawer.getText() != null && textDrawer.getText().trim().length() > 0) {
                addSticker(canvas, textDrawer);
            }
            canvas.setVisibility(View.VISIBLE);
        }
        if (finishListener != null) {
            finishListener.onTextApplied();
        }
    }

    private void addSticker(StickerCanvasView canvas, TextDrawer textDrawer) {
        int canvasWidth = canvas.getWidth() > 0 ? canvas.getWidth() : getWidth();
        int canvasHeight = canvas.getHeight() > 0 ? canvas.getHeight() : getHeight();
        TextSticker sticker = new TextSticker(getContext(), textDrawer, canvasWidth);
        float scale = Math.min(1f, canvasWidth * 0.9f / Math.max(1, sticker.getWidth()));
        Matrix translate = new Matrix();
        translate.setTranslate((canvasWidth - sticker.getWidth()) / 2f, (canvasHeight - sticker.getHeight()) / 2f);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        if (showTextView.touchResult) {
            canvas.setTouchResult(true);
        }
        canvas.addSticker(sticker, new Matrix(), translate, scaleMatrix);
    }

    private void refreshSticker(StickerCanvasView canvas, TextDrawer textDrawer) {
        for (StickerItem entry : canvas.getStickers()) {
            if (entry.getSticker() instanceof TextSticker
                    && ((TextSticker) entry.getSticker()).getTextDrawer() == textDrawer) {
                TextSticker sticker = (TextSticker) entry.getSticker();
                sticker.refresh();
                entry.getTranslateMatrix().postTranslate((entry.width - sticker.getWidth()) / 2f,
                        (entry.height - sticker.getHeight()) / 2f);
                entry.width = sticker.getWidth();
                entry.height = sticker.getHeight();
            }
        }
        canvas.notifyStickersChanged();
    }

    /**
     * The editor has closed: it is hidden and the host told.
     */
    public void notifyFinishEditText() {
        editorView.setVisibility(View.INVISIBLE);
        if (finishListener != null) {
            finishListener.onTextCancelled();
        }
    }

    /**
     * Leaves the label unapplied and shows the canvas again.
     */
    public void cancelEditText() {
        editorView.setVisibility(View.INVISIBLE);
        if (showTextView.canvasView != null) {
            showTextView.canvasView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back key: closes an open editor without applying; false when none was open.
     */
    public boolean hideAllEditors() {
        if (editorView.getVisibility() != View.VISIBLE) {
            return false;
        }
        cancelEditText();
        notifyFinishEditText();
        return true;
    }

    public void clearViews() {
        editorView.setVisibility(View.INVISIBLE);
        removeAllViews();
    }

    /**
     * Holds the sticker canvas the finished label goes to.
     */
    public class ShowTextView extends FrameLayout {

        private StickerCanvasView canvasView;
        private boolean touchResult;

        public ShowTextView(Context context) {
            super(context);
        }

        public void setStickerCanvasView(StickerCanvasView canvasView) {
            this.canvasView = canvasView;
        }

        /**
         * Whether the canvas should take touches once the new label is on it.
         */
        public void setIsTouchResult(boolean touchResult) {
            this.touchResult = touchResult;
        }
    }
}
