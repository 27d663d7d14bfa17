/*
 * Inflates the edit bar for a scrap; its five buttons report an EditAction to one listener. Scale,
 * adjust, blur and border act like a radio group through clearSelection and showPanel, which keep
 * one button highlighted and one indicator shown beneath it. Shadow is a separate on/off flag held
 * in shadowEnabled and shown by swapping the shadow icon. The initial shadow state comes from the
 * ScrapView passed to the constructor.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvenex.eidstorymaker.R;
import com.welvenex.scrapbook.widget.ScrapView;

import java.util.HashMap;
import java.util.Map;

public class ScrapBottomEditBarView extends RelativeLayout {

    private EditActionListener listener;
    private View scaleButton;
    private View blurButton;
    private View adjustButton;
    private View shadowButton;
    private View borderButton;
    private View imgSelect1;
    private View imgSelect2;
    private View imgSelect3;
    private View imgSelect4;
    /**
     * True means the shadow is on, which is shown with the img_shadow_invalid icon. The shadow
     * listener and setShadowImage keep this flag and the icon in step.
     */
    public boolean shadowEnabled=false;
    private ScrapView scrapView;
    private ImageView blurIcon;
    private ImageView shadowIcon;

    private Map<String,String> labels;

    public ScrapBottomEditBarView(Context context, ScrapView scrapView) {
        super(context);
        // Assigned before setup, which reads the scrap's shadow state from it.
        this.scrapView = scrapView;
        setup();
    }

    /**
     * Adjust, blur, scale and border are deselected; shadow keeps its selected state.
     */
    private void clearSelection() {
        adjustButton.setSelected(false);
        blurButton.setSelected(false);
        scaleButton.setSelected(false);
        borderButton.setSelected(false);
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_bottom_edit_bar, this, true);
        imgSelect1 = findViewById(R.id.img_select_1);
        imgSelect2 = findViewById(R.id.img_select_2);
        imgSelect3 = findViewById(R.id.img_select_3);
        imgSelect4 = findViewById(R.id.img_select_4);
        labels = new HashMap<>();

        scaleButton = findViewById(R.id.btn_scrap_scale);
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener nothing changes: no highlight, no indicator and no callback.
                if(listener!=null) {
                    clearSelection();
                    showPanel(imgSelect1);
                    listener.onEditAction(EditAction.SCALE);
                    scaleButton.setSelected(true);
                }
                labels.put("bottom_edit_btn"," Scale ");
            }
        });

        adjustButton = findViewById(R.id.btn_scrap_adjust);
        adjustButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    clearSelection();
                    listener.onEditAction(EditAction.ADJUST);
                    adjustButton.setSelected(true);
                    showPanel(imgSelect3);
                }
                labels.put("bottom_edit_btn"," Adjust ");
            }
        });

        blurButton = findViewById(R.id.btn_scrap_blur);
        // These listener fields are already set at this point, because field initialisers run
        // before the constructor body calls setup.
        blurButton.setOnClickListener(blurClickListener);

        shadowButton = findViewById(R.id.btn_scrap_shadow);
        shadowButton.setOnClickListener(shadowClickListener);

        borderButton = findViewById(R.id.btn_scrap_border);
        borderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    clearSelection();
                    listener.onEditAction(EditAction.BORDER);
                    borderButton.setSelected(true);
                    showPanel(imgSelect4);
                    labels.put("bottom_edit_btn"," Border ");
                }
            }
        });
        blurIcon = (ImageView) findViewById(R.id.btn_blur_img);
        shadowIcon = (ImageView) findViewById(R.id.btn_shadow_img);

        // Needs shadowIcon to be found first, since it sets both the icon and shadowEnabled from
        // the scrap.
        setShadowImage(scrapView.getScrapStcikerShadow());
    }

    /**
     * 显示下方点中按钮的标识
     */
    private void showPanel(View indicator) {
        // All four indicators are hidden first, so at most one stays visible. Indicator 1 is
        // scale, 2 blur, 3 adjust and 4 border.
        imgSelect1.setVisibility(View.INVISIBLE);
        imgSelect2.setVisibility(View.INVISIBLE);
        imgSelect3.setVisibility(View.INVISIBLE);
        imgSelect4.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    private OnClickListener blurClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                clearSelection();
                listener.onEditAction(EditAction.BLUR);
                // clearSelection has just deselected blur, so this toggle always reads false and
                // the button ends up selected.
                blurButton.setSelected(!blurButton.isSelected());
                showPanel(imgSelect2);
                labels.put("bottom_edit_btn"," Blur ");
            }
        }
    };

    private OnClickListener shadowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null) {
                clearSelection();
                // Flipped before the callback, so the listener sees the new value in
                // shadowEnabled. The indicators are left as they were.
                shadowEnabled=!shadowEnabled;
                if(shadowEnabled){
                    shadowIcon.setImageResource(R.drawable.img_shadow_invalid);
                }else{
                    shadowIcon.setImageResource(R.drawable.img_shadow);
                }
                listener.onEditAction(EditAction.SHADOW);
                labels.put("bottom_edit_btn"," Shadow ");
            }
        }
    };

    /**
     * Shows the scale indicator without selecting the scale button or notifying the listener.
     */
    public void showFirstPanel() {
        showPanel(imgSelect1);
    }

    public void setBottomEditBarListener(EditActionListener listener) {
        this.listener = listener;
    }

    /**
     * Updates only the icon and the flag; the listener is not called.
     */
    public void setShadowImage(boolean isOn){
        if(isOn){
            shadowIcon.setImageResource(R.drawable.img_shadow_invalid);
            shadowEnabled=true;
        }else{
            shadowIcon.setImageResource(R.drawable.img_shadow);
            shadowEnabled=false;
        }
    }

    public interface EditActionListener {
        void onEditAction(EditAction action);
    }

    public enum EditAction {
        SCALE, BLUR, ADJUST, SHADOW,BORDER
    }
}
