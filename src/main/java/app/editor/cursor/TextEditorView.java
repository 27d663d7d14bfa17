/*
 * Full-screen text editing panel that loads a TextDrawer into a TextFixedView and offers five
 * bottom tabs: soft keyboard, typeface list, color panel, settings panel and finish. Each tab and
 * its icon share one listener; resetTabs hides every panel, deselects every tab and hides the
 * keyboard, and the tapped tab then shows only its own panel, so at most one panel is open at a
 * time. startEditing attaches a drawer and opens keyboard mode, commitTextDrawer detaches it and
 * returns it to the owning InstaTextView, and onSizeChanged watches the view's height to size the
 * area below the text by the keyboard's height and to end editing when the keyboard closes.
 */
package app.editor.cursor;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.instatextview.edit.TextFixedView;
import com.welvenex.lib.instatextview.textview.EditColorView;
import com.welvenex.lib.instatextview.textview.SettingView;
import com.welvenex.lib.instatextview.utils.SelectorImageView;

import java.util.HashMap;
import java.util.Map;

import app.util.ScreenUtils;
import instatext.InstaTextView;
import textdrawer.TextDrawer;

public class TextEditorView extends FrameLayout {

    private Handler handler;
    /**
     * Stays false until the first deferred resize in keyboard mode has run, so that first size
     * change cannot end editing.
     */
    private boolean layoutReady;
    private FrameLayout editLayout;
    private FrameLayout listLayout;
    private ListView fontList;
    private FontListAdapter fontAdapter;
    private View keyTab, typefaceTab, finishTab, colorTab, settingTab;
    private SelectorImageView keyIcon, typefaceIcon, finishIcon, colorIcon, settingIcon;
    private TextFixedView textView;
    private InstaTextView instaTextView;
    private InputMethodManager inputMethodManager;
    /**
     * True while the keyboard tab is active; resetTabs clears it and the keyboard tab and
     * startEditing set it again. onSizeChanged ignores size changes while it is false, so opening
     * another panel never resizes the layout or finishes editing.
     */
    private boolean keyboardMode;
    private EditColorView colorView;
    private SettingView settingView;
    private RelativeLayout colorLayout, settingLayout;
    /**
     * The first height this view is given, taken as its height with no keyboard shown; zero means
     * none has been recorded yet.
     */
    private int baseHeight;

    private void initColorView() {
        colorLayout = (RelativeLayout) rootView.findViewById(R.id.bg_layout);
        colorView = (EditColorView) rootView.findViewById(R.id.edit_color_view);
        colorView.setTextFixedView(textView);
    }

    /**
     * Brings the font highlight and the color and setting panels in line with the drawer now in
     * textView; it needs initFontList, initColorView and initSettingView to have run.
     */
    private void refreshEditor() {
        fontAdapter.setSelectedIndex(textView.getTextDrawer().getTypefaceIndex());
        colorView.syncWithText();
        settingView.syncWithText();
    }

    private void initFontList() {
        fontAdapter = new FontListAdapter(getContext());
        fontAdapter.setTextView(textView);
        fontList.setAdapter(fontAdapter);
    }

    private void initSettingView() {
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.setting_layout);
        settingView = (SettingView) rootView.findViewById(R.id.edit_setting_view);
        settingView.setTextFixedView(textView);
    }

    /**
     * The inflated edit_text_view layout; the init methods look up their views in it, so it must
     * be set before they run.
     */
    View rootView;

    /**
     * Fields are reset and the layout inflated first; textView has to be found before
     * initColorView, initFontList and initSettingView, which all hand it to their panels, and
     * colorLayout and settingLayout must exist before any tab tap calls resetTabs.
     */
    private void initViews() {
        handler = new Handler();
        baseHeight = 0;
        layoutReady = false;
        keyboardMode = true;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.edit_text_view, null);
        editLayout = (FrameLayout) rootView.findViewById(R.id.edit_layout);
        listLayout = (FrameLayout) rootView.findViewById(R.id.list_layout);
        keyTab = rootView.findViewById(R.id.bottom_key);
        typefaceTab = rootView.findViewById(R.id.bottom_typeface);
        colorTab = rootView.findViewById(R.id.bottom_color);
        settingTab = rootView.findViewById(R.id.bottom_setting);
        finishTab = rootView.findViewById(R.id.bottom_finish);
        fontList = (ListView) rootView.findViewById(R.id.font_list_view);
        textView = (TextFixedView) rootView.findViewById(R.id.editText1);
        keyIcon = (SelectorImageView) rootView.findViewById(R.id.image_key);
        keyIcon.setImgPath("text/text_ui/img_keyboard.png");
        keyIcon.setImgPressedPath("text/text_ui/img_keyboard.png");
        keyIcon.loadImage();
        typefaceIcon = (SelectorImageView) rootView.findViewById(R.id.image_typeface);
        typefaceIcon.setImgPath("text/text_ui/img_text.png");
        typefaceIcon.setImgPressedPath("text/text_ui/img_text.png");
        typefaceIcon.loadImage();
        colorIcon = (SelectorImageView) rootView.findViewById(R.id.image_color);
        colorIcon.setImgPath("text/text_ui/img_color.png");
        colorIcon.setImgPressedPath("text/text_ui/img_color.png");
        colorIcon.loadImage();
        settingIcon = (SelectorImageView) rootView.findViewById(R.id.image_setting);
        settingIcon.setImgPath("text/text_ui/img_edit.png");
        settingIcon.setImgPressedPath("text/text_ui/img_edit.png");
        settingIcon.loadImage();
        finishIcon = (SelectorImageView) rootView.findViewById(R.id.image_finish);
        finishIcon.setImgPath("text/text_ui/img_confirm.png");
        finishIcon.setImgPressedPath("text/text_ui/img_confirm.png");
        finishIcon.loadImage();
        finishIcon.setTouchFlag(false);
        inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View.OnClickListener keyOnClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyTab.isSelected()) {
                    resetTabs();
                    inputMethodManager.showSoftInput(textView, 0);
                    keyboardMode = true;
                    keyTab.setSelected(true);
                    // The caret is shown only in keyboard mode; the font, color and setting tabs
                    // turn it off.
                    if (!textView.isShowCaretFlag()) {
                        textView.setShowCaretFlag(true);
                    }
                }
                // The event is logged on every tap, even on the selected tab, and only when
                // eventLogger is set.
                if (instatext.InstaTextView.eventLogger != null) {
                    Map<String, String> dimensMap = new HashMap<String, String>();
                    dimensMap.put("editButton", "key");
                    instatext.InstaTextView.eventLogger.logEvent(
                            "TextWidget", dimensMap);
                }
            }
        };
        View.OnClickListener fontOnClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!typefaceTab.isSelected()) {
                    resetTabs();
                    fontList.setVisibility(View.VISIBLE);
                    typefaceTab.setSelected(true);
                    if (textView.isShowCaretFlag()) {
                        textView.setShowCaretFlag(false);
                    }
                }
                if (instatext.InstaTextView.eventLogger != null) {
                    Map<String, String> dimensMap = new HashMap<String, String>();
                    dimensMap.put("editButton", "Font");
                    instatext.InstaTextView.eventLogger.logEvent(
                            "TextWidget", dimensMap);
                }
            }
        };
        View.OnClickListener finishOnClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the drawer currently in textView, read before commitTextDrawer clears it.
                commitTextDrawer(textView.getTextDrawer());
            }
        };
        View.OnClickListener colorOnClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!colorTab.isSelected()) {
                    resetTabs();
                    colorLayout.setVisibility(View.VISIBLE);
                    colorTab.setSelected(true);
                    if (textView.isShowCaretFlag()) {
                        textView.setShowCaretFlag(false);
                    }
                }
                if (instatext.InstaTextView.eventLogger != null) {
                    Map<String, String> dimensMap = new HashMap<String, String>();
                    dimensMap.put("editButton", "color");
                    instatext.InstaTextView.eventLogger.logEvent(
                            "TextWidget", dimensMap);
                }
            }
        };
        View.OnClickListener settingOnClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!settingTab.isSelected()) {
                    resetTabs();
                    settingLayout.setVisibility(View.VISIBLE);
                    settingTab.setSelected(true);
                    if (textView.isShowCaretFlag()) {
                        textView.setShowCaretFlag(false);
                    }
                }
                if (instatext.InstaTextView.eventLogger != null) {
                    Map<String, String> dimensMap = new HashMap<String, String>();
                    dimensMap.put("editButton", "setting");
                    instatext.InstaTextView.eventLogger.logEvent(
                            "TextWidget", dimensMap);
                }
            }
        };
        keyTab.setOnClickListener(keyOnClickListerner);
        typefaceTab.setOnClickListener(fontOnClickListerner);
        finishTab.setOnClickListener(finishOnClickListerner);
        colorTab.setOnClickListener(colorOnClickListerner);
        settingTab.setOnClickListener(settingOnClickListerner);

        // Icons get the same listeners as their tabs, so a tap on either part of a tab has the
        // same effect.
        keyIcon.setOnClickListener(keyOnClickListerner);
        typefaceIcon.setOnClickListener(fontOnClickListerner);
        finishIcon.setOnClickListener(finishOnClickListerner);
        colorIcon.setOnClickListener(colorOnClickListerner);
        settingIcon.setOnClickListener(settingOnClickListerner);

        // The text area starts at full screen size; onSizeChanged later sets it to the view's
        // current size while the keyboard is open.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ScreenUtils.getScreenWidth(getContext()),
                        ScreenUtils.getScreenHeight(getContext()));
        editLayout.setLayoutParams(layoutParams);

        initColorView();
        initFontList();
        initSettingView();

        addView(rootView);
    }

    /**
     * Common first step of every tab switch and of startEditing and commitTextDrawer: everything
     * is closed and keyboardMode cleared, and the caller then opens what it needs.
     */
    private void resetTabs() {
        fontList.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        keyTab.setSelected(false);
        typefaceTab.setSelected(false);
        colorTab.setSelected(false);
        settingTab.setSelected(false);
        finishIcon.setSelected(false);

        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        keyboardMode = false;
    }

    public void hideSettingView() {
        settingView.hide();
    }

    public InstaTextView getInstaTextView() {
        return instaTextView;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        // Only the first call sets baseHeight; later calls with the keyboard open report a smaller
        // h.
        if (baseHeight == 0) {
            baseHeight = h;
        }
        // The height taken by the soft keyboard sizes the bottom panel; once it is gone, editing ends
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs in a posted Runnable after onSizeChanged has returned, so the new
                // layout params are applied outside the current layout pass. Nothing happens
                // unless keyboard mode is on and the input method is active.
                if (inputMethodManager != null && keyboardMode && inputMethodManager.isActive()) {
                    editLayout.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                    // Example: baseHeight 1920 and h 1100 give an 820-pixel list area; when the
                    // keyboard closes, h returns to 1920 and listHeight is 0, so editing finishes
                    // if keyboard mode is still on, the first resize has already happened and the
                    // view is visible.
                    int listHeight = baseHeight - h;
                    if (layoutReady && getVisibility() == VISIBLE && listHeight == 0) {
                        finishEditing();
                    }
                    // The first resize in keyboard mode only marks the layout ready, so a height
                    // still equal to baseHeight at that point does not end editing.
                    if (!layoutReady) {
                        layoutReady = true;
                    }
                    listLayout.setLayoutParams(new LinearLayout.LayoutParams(w, listHeight));
                }

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views under the editor never receive them.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Does nothing until setInstaTextView has been called; otherwise tells the owner editing ended
     * and then cancels the edit.
     */
    public void finishEditing() {
        if (instaTextView != null) {
            instaTextView.notifyFinishEditText();
            instaTextView.cancelEditText();
        }
    }

    /**
     * A null drawer is ignored. Focus is requested before showSoftInput because the input method
     * opens for the focused view, and resetTabs runs first so any open panel is closed before
     * keyboard mode is set.
     */
    public void startEditing(TextDrawer td) {
        if (td != null) {
            textView.setTextDrawer(td);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            resetTabs();
            inputMethodManager.showSoftInput(textView, 0);
            keyboardMode = true;
            keyTab.setSelected(true);
            refreshEditor();
            if (!textView.isShowCaretFlag()) {
                textView.setShowCaretFlag(true);
            }
            // The shadow type is read from the new drawer so the text view paints its shadow to
            // match.
            textView.setPaintShadowLayer(td.getShadowType());
            invalidate();
        }
    }

    public TextEditorView(Context context) {
        super(context);
        initViews();
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE and INVISIBLE have side effects. GONE only changes visibility. INVISIBLE
        // also releases the icon images, and VISIBLE loads them again.
        if (visibility == VISIBLE) {
            textView.onShow();
            hideSettingView();
            keyIcon.loadImage();
            typefaceIcon.loadImage();
            colorIcon.loadImage();
            settingIcon.loadImage();
            finishIcon.loadImage();
        } else if (visibility == INVISIBLE) {
            textView.onHide();
            settingView.hide();
            keyIcon.recycleImage();
            typefaceIcon.recycleImage();
            colorIcon.recycleImage();
            settingIcon.recycleImage();
            finishIcon.recycleImage();
        }
    }

    /**
     * textView drops the drawer before the owner gets it, and resetTabs closes the keyboard and
     * panels; with no InstaTextView set, the drawer is only detached.
     */
    public void commitTextDrawer(TextDrawer td) {
        textView.setTextDrawer(null);
        resetTabs();
        if (instaTextView != null) {
            instaTextView.finishLabelPreview(td);
            instaTextView.notifyFinishEditText();
        }
    }

}
