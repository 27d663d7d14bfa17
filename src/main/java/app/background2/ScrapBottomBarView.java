/*
 * Inflates the scrapbook bottom bar, whose edit, group and save buttons report a BottomBarAction
 * to one listener. The group button also plays a show or hide animation on its icon and flips its
 * selected state 125 ms later. showGroup and hideGroup run the same sequence from code. In compact
 * layout the group button is resized to a 42dp square after each size change.
 */
package app.background2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.FeatureFlags;
import app.util.ScreenUtils;

import com.welvenex.eidstorymaker.R;

import java.util.HashMap;
import java.util.Map;

public class ScrapBottomBarView extends RelativeLayout {

    /**
     * Bound to the constructing thread's looper and used only to post the compact-layout resize;
     * the group animations post through fresh handlers.
     */
    private Handler handler = new Handler();
    private RelativeLayout editButton;
    private RelativeLayout groupButton;
    private RelativeLayout saveButton;
    private ImageView groupIcon;
    private BottomBarListener listener;
    private Animation showAnimation;
    private Animation hideAnimation;

    private Map<String,String> labels;

    public ScrapBottomBarView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_bottom_bar, this, true);
        labels = new HashMap<>();

        editButton=(RelativeLayout)findViewById(R.id.btn_scrap_edit);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onAction(BottomBarAction.EDIT);
                }
                labels.put("bottom_btn"," Edit ");
            }
        });
        //动画配置
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_show_anim);
        // Fill-after keeps the icon on the animation's last frame once it ends instead of snapping
        // back.
        showAnimation.setFillAfter(true);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.btn_group_hidden_anim);
        hideAnimation.setFillAfter(true);

        groupButton=(RelativeLayout)findViewById(R.id.btn_scrap_group);
        groupIcon = (ImageView) findViewById(R.id.img_scrap_group);

        groupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told GROUP at once, while the selected flag changes 125 ms
                // later, so isSelected still returns the old state during the callback. For
                // example, a selected button reports GROUP and only becomes unselected after the
                // hide animation has started.
                if(groupButton.isSelected()){
                    // clearAnimation stops any running show or hide first, so a quick second tap
                    // starts the new animation cleanly.
                    groupIcon.clearAnimation();
                    groupIcon.startAnimation(hideAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            groupButton.setSelected(false);
                        }
                    }, 125);
                }else{
                    groupIcon.clearAnimation();
                    groupIcon.startAnimation(showAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            groupButton.setSelected(true);
                        }
                    }, 125);
                }
                if(listener!=null){
                    listener.onAction(BottomBarAction.GROUP);
                }
                labels.put("bottom_btn"," Group ");
            }
        });
        saveButton=(RelativeLayout)findViewById(R.id.btn_scrap_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onAction(BottomBarAction.SAVE);
                }
                labels.put("bottom_btn"," Save ");
            }
        });
    }

    /**
     * Animates and then sets the state after 125 ms, as a tap does, but does not notify the
     * listener.
     */
    public void hideGroup() {
        if(groupIcon!=null) {
            groupIcon.clearAnimation();
            groupIcon.startAnimation(hideAnimation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    groupButton.setSelected(false);
                }
            }, 125);
        }
    }

    public void showGroup() {
        if(groupIcon!=null){
        groupIcon.clearAnimation();
        groupIcon.startAnimation(showAnimation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                groupButton.setSelected(true);
            }
        }, 125);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(FeatureFlags.isCompactLayout()){
            // Posted so the resize runs after the current layout pass instead of inside
            // onSizeChanged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int size=ScreenUtils.dpToPx(getContext(), 42);
                    RelativeLayout.LayoutParams groupRl=(RelativeLayout.LayoutParams)groupButton.getLayoutParams();
                    groupRl.width=size;
                    groupRl.height=size;
                    groupButton.setLayoutParams(groupRl);
                }
            });
        }
    }

    public void setBottomBarListener(BottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state at once, without animation. A show or hide posted earlier can still override
     * it when its 125 ms delay ends.
     */
    public void setBtnGroupSelected(boolean selected){
        groupButton.setSelected(selected);
    }

    public interface BottomBarListener{
        void onAction(BottomBarAction action);
    }

    public enum BottomBarAction{
        EDIT,GROUP,SAVE,BORDER;
    }

}
