/*
 * Builds a bar of three scale buttons from an inflated layout and reports the chosen ScaleMode to
 * a registered ScaleListener. A click first notifies the listener, then marks its own button
 * selected and colors its label while clearing the other two. Because both steps sit inside the
 * listener check, the highlight only moves once a listener is set. setScrapSelectScaleBtn moves
 * the same highlight from code without notifying anyone. When FeatureFlags reports a compact
 * layout, every size change posts a resize of the buttons and labels to the UI thread.
 */
package app.background2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import config.FeatureFlags;
import app.util.ScreenUtils;

public class ScrapScaleBar extends RelativeLayout {

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view;
     * onSizeChanged uses it to defer the compact resize.
     */
    private Handler uiHandler;
    private View scaleFillBtn;
    private View scale11Btn;
    private View scale45Btn;
    private TextView scaleFillText;
    private TextView scale11Text;
    private TextView scale45Text;

    public enum ScaleMode {
        SCALEFILL, SCALE11, SCALE45
    }

    public interface ScaleListener {
        public void onScaleSelected(ScaleMode mode);
    }

    /**
     * Null until setScrapScaleBarListener is called; while it is null a button click changes
     * nothing, not even the highlight.
     */
    private ScaleListener listener;

    public ScrapScaleBar(Context context) {
        super(context);
        uiHandler = new Handler();
        // Must run before any click or setScrapSelectScaleBtn call, since every other method reads
        // the views it stores.
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_scrap_scale_bar, this, true);

        // Consumes clicks on the bar background
        findViewById(R.id.scale_select_type_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        scaleFillText = (TextView) findViewById(R.id.tv_scale_fill);
        scale11Text = (TextView) findViewById(R.id.tv_scale11);
        scale45Text = (TextView) findViewById(R.id.tv_scale45);

        scaleFillText.setTypeface(CollageQuickApplication.regularTypeface);
        scale11Text.setTypeface(CollageQuickApplication.regularTypeface);
        scale45Text.setTypeface(CollageQuickApplication.regularTypeface);

        scaleFillBtn = findViewById(R.id.btn_scale_fill_img);
        scaleFillBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleSelected(ScaleMode.SCALEFILL);
                    selectButton(scaleFillBtn);
                    setSelectedTextColor(scaleFillText);
                }
            }
        });
        scale11Btn = findViewById(R.id.btn_scale11_img);
        scale11Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleSelected(ScaleMode.SCALE11);
                    selectButton(scale11Btn);
                    setSelectedTextColor(scale11Text);
                }
            }
        });
        scale45Btn = findViewById(R.id.btn_scale45_img);
        scale45Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleSelected(ScaleMode.SCALE45);
                    selectButton(scale45Btn);
                    setSelectedTextColor(scale45Text);
                }
            }
        });
    }

    /**
     * Clears all three buttons before setting the argument, so after any call exactly one of the
     * three is selected.
     */
    private void selectButton(View selectButton) {
        scale11Btn.setSelected(false);
        scale45Btn.setSelected(false);
        scaleFillBtn.setSelected(false);
        selectButton.setSelected(true);
    }

    /**
     * Same reset-then-mark order as selectButton: all three labels go white, then only the chosen
     * label gets the highlight color.
     */
    private void setSelectedTextColor(TextView selectedTextView) {
        scale11Text.setTextColor(Color.parseColor("#FFFFFF"));
        scale45Text.setTextColor(Color.parseColor("#FFFFFF"));
        scaleFillText.setTextColor(Color.parseColor("#FFFFFF"));
        selectedTextView.setTextColor(Color.parseColor("#4285f4"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The flag is checked on every size change, so the same fixed sizes are applied again each
        // time the bar is resized.
        if (FeatureFlags.isCompactLayout()) {
            // Posting delays the layout-param changes until after the current layout pass, rather
            // than requesting a new layout from inside onSizeChanged.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int btnSize = ScreenUtils.dpToPx(getContext(), 46f);
                    int margin = ScreenUtils.dpToPx(getContext(), 4f);
                    // LayoutParams here resolves to RelativeLayout.LayoutParams, so this cast
                    // needs each button's parent to be a RelativeLayout.
                    LayoutParams scale1Params = (LayoutParams) scale11Btn.getLayoutParams();
                    scale1Params.width = btnSize;
                    scale1Params.height = btnSize;
                    scale1Params.bottomMargin = margin;
                    scale11Btn.setLayoutParams(scale1Params);
                    LayoutParams scale4Params = (LayoutParams) scale45Btn.getLayoutParams();
                    scale4Params.width = btnSize;
                    scale4Params.height = btnSize;
                    scale4Params.bottomMargin = margin;
                    scale45Btn.setLayoutParams(scale4Params);
                    LayoutParams scaleFillParams = (LayoutParams) scaleFillBtn.getLayoutParams();
                    scaleFillParams.width = btnSize;
                    scaleFillParams.height = btnSize;
                    scaleFillParams.bottomMargin = margin;
                    scaleFillBtn.setLayoutParams(scaleFillParams);

                    // setTextSize(float) takes scaled pixels (sp), so the labels still follow the
                    // user's font-size setting.
                    scale11Text.setTextSize(16f);
                    scale45Text.setTextSize(16f);
                    scaleFillText.setTextSize(16f);
                }
            });
        }
    }

    public void setScrapScaleBarListener(ScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Codes 1, 2 and 3 pick the fill, 11 and 45 buttons in that order; any other value leaves the
     * current highlight unchanged. The listener is not called here.
     */
    public void setScrapSelectScaleBtn(int button) {
        switch (button) {
            case 1:
                selectButton(scaleFillBtn);
                setSelectedTextColor(scaleFillText);
                break;
            case 2:
                selectButton(scale11Btn);
                setSelectedTextColor(scale11Text);
                break;
            case 3:
                selectButton(scale45Btn);
                setSelectedTextColor(scale45Text);
                break;
        }
    }
}
