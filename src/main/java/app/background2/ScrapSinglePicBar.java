/*
 * Shows a bar of picture-editing buttons and turns each click into a PicAction for a registered
 * PicActionListener. Clicks on flip, mirror, rotate and cut get through only while clickEnabled is
 * true. Hide, zoom in and zoom out ignore that flag and need only a listener. showNormalIcons and
 * showPressedIcons swap the images of the four gated buttons and set the flag in the same call, so
 * their icons show whether those actions are live.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvenex.eidstorymaker.R;

public class ScrapSinglePicBar extends RelativeLayout {
    private PicActionListener listener;
    private ImageView mirrorBtn;
    private ImageView flipBtn;
    private ImageView rotateBtn;
    private ImageView cutBtn;
    /**
     * Defaults to false, so the four gated buttons do nothing until showNormalIcons or
     * setClick(true) is called.
     */
    private boolean clickEnabled;

    private ImageView upTipsView;
    private ImageView downTipsView;

    public static enum PicAction {
        /**
         * BREAK comes from btn_hide, ZOOM_IN from btn_up_pic and ZOOM_OUT from btn_down_pic; the
         * other values match their button ids.
         */
        BREAK, FLIP, MIRROR, ROTATE, ZOOM_IN, ZOOM_OUT, PIC_CUT
    }

    public interface PicActionListener {
        public void onPicAction(PicAction action);
    }

    public ScrapSinglePicBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this bar, so findViewById on this view resolves the layout's children.
        inflater.inflate(R.layout.view_scrap_single_pic_bar, this, true);
        upTipsView = (ImageView) findViewById(R.id.up_tips);
        downTipsView = (ImageView) findViewById(R.id.down_tips);
        // The *_img views only hold the icons that get swapped; the click listeners below are set
        // on the separate container ids.
        mirrorBtn = (ImageView) findViewById(R.id.btn_mirror_img);
        flipBtn = (ImageView) findViewById(R.id.btn_flip_img);
        rotateBtn = (ImageView) findViewById(R.id.btn_rotate_img);
        cutBtn = (ImageView) findViewById(R.id.btn_cut_img);

        findViewById(R.id.btn_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide reaches the listener whatever clickEnabled is, so it stays usable while the
                // other icons show as pressed.
                if (listener != null) {
                    listener.onPicAction(PicAction.BREAK);
                }
            }
        });
        findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip, mirror, rotate and cut all use this same listener-and-flag guard.
                if (listener != null && clickEnabled) {
                    listener.onPicAction(PicAction.FLIP);
                }
            }
        });
        findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && clickEnabled) {
                    listener.onPicAction(PicAction.MIRROR);
                }
            }
        });
        findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && clickEnabled) {
                    listener.onPicAction(PicAction.ROTATE);
                }
            }
        });
        findViewById(R.id.btn_up_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom is not gated by clickEnabled, unlike the four edit actions.
                if (listener != null) {
                    listener.onPicAction(PicAction.ZOOM_IN);
                }
            }
        });
        findViewById(R.id.btn_down_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPicAction(PicAction.ZOOM_OUT);
                }
            }
        });
        findViewById(R.id.btn_cut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && clickEnabled) {
                    listener.onPicAction(PicAction.PIC_CUT);
                }
            }
        });
    }

    /**
     * Restores the selector drawables and enables the four gated actions.
     */
    public void showNormalIcons() {
        mirrorBtn.setImageResource(R.drawable.btn_mirror2_selector);
        flipBtn.setImageResource(R.drawable.btn_flip2_selector);
        rotateBtn.setImageResource(R.drawable.btn_rotate_sclector);
        cutBtn.setImageResource(R.drawable.btn_cut_selector);
        setClick(true);
    }

    /**
     * Shows fixed pressed images and disables the four gated actions, so taps on them are ignored
     * until showNormalIcons runs.
     */
    public void showPressedIcons() {
        mirrorBtn.setImageResource(R.drawable.img_mirror2_pressed);
        flipBtn.setImageResource(R.drawable.img_flip2_pressed);
        rotateBtn.setImageResource(R.drawable.img_rotate_pressed);
        cutBtn.setImageResource(R.drawable.img_cut_pressed);
        setClick(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Changes only the flag and not the icons, so a direct call can leave the icons out of step
     * with whether taps work.
     */
    public void setClick(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * Replaces any earlier listener; passing null makes every button ignore clicks.
     */
    public void setSinglePicListener(PicActionListener listener) {
        this.listener = listener;
    }
}
