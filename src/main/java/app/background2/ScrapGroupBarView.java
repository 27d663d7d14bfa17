/*
 * Inflates a row of sticker, picture, font and cut buttons. Each button reports its GroupAction to
 * one listener set through setGroupBarListener, and taps made before a listener is set only update
 * the labels map.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvenex.eidstorymaker.R;

import java.util.HashMap;
import java.util.Map;

public class ScrapGroupBarView extends LinearLayout{

    private GroupActionListener listener;
    private ImageView stickerButton, picButton, fontButton,cutButton;

    private Map<String,String> labels;

    public ScrapGroupBarView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_group_bar, this, true);
        labels = new HashMap<>();

        stickerButton = (ImageView) findViewById(R.id.btn_scrap_sticker);
        // No selection state is kept, so every tap is forwarded as is and repeated taps send the
        // same action again.
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onGroupAction(GroupAction.STICKER);
                }
                labels.put("group_btn"," Sticker ");
            }
        });

        picButton = (ImageView) findViewById(R.id.btn_scrap_pic);
        picButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onGroupAction(GroupAction.PIC);
                }
                labels.put("group_btn"," Pic ");
            }
        });

        fontButton = (ImageView) findViewById(R.id.btn_scrap_font);
        fontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onGroupAction(GroupAction.FONT);
                }
                labels.put("group_btn"," Font ");
            }
        });

        cutButton = (ImageView) findViewById(R.id.btn_scrap_cut);
        cutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onGroupAction(GroupAction.CUT);
                }
                labels.put("group_btn"," Cut ");
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks, since every button checks
     * for null.
     */
    public void setGroupBarListener(GroupActionListener listener) {
        this.listener = listener;
     }



    public interface GroupActionListener {
        void onGroupAction(GroupAction action);
    }

    public enum GroupAction {
        STICKER, PIC, FONT,CUT
    }
}
