/*
 * Builds a bar of single-picture actions and forwards each click to a SinglePicListener as a
 * SinglePicAction. On screens wider than 388 dp the button row is stretched to the full screen
 * width. On narrower screens the bar keeps its HorizontalScrollView and, on the first qualifying
 * size change, scrolls right and back once. The circular button also toggles its own icon and a
 * selection flag, and removeViewById lets callers drop buttons from the row.
 */
package app.background2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvenex.eidstorymaker.R;

import java.util.HashMap;

import app.util.ScreenUtils;

public class SinglePicBar extends RelativeLayout {
    private SinglePicListener listener;
    /**
     * Starts false and tracks which circular icon is shown; it flips only when a listener is
     * present.
     */
    private boolean circularSelected;
    /**
     * Static, so it is shared by every instance: once one bar runs the scroll hint, later bars
     * skip it until the class is loaded again.
     */
    private static boolean firstLayout = true;
    /**
     * Stays null on wide screens, where no scrolling is expected; onSizeChanged checks it for null
     * before using it.
     */
    private HorizontalScrollView scrollView;
    private Handler uiHandler = new Handler();

    public static enum SinglePicAction {
        BREAK, REPLACE, FLIP, MIRROR, ROTATE, CIRCULAR, ZOOM_IN, ZOOM_OUT
    }

    public interface SinglePicListener {
        public void onSinglePicAction(SinglePicAction action);
    }

    public SinglePicBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_single_pic_bar, this, true);
        // This threshold is the same 388 dp that the scroll hint in onSizeChanged moves by.
        if (ScreenUtils.getScreenWidthDp(getContext()) > 388) {
            View childView = findViewById(R.id.single_pic_layout);
            // HorizontalScrollView is a FrameLayout, so its child takes FrameLayout.LayoutParams.
            // Setting the width to the screen width in pixels makes the row fill the screen.
            childView.setLayoutParams(new FrameLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT));
            childView.setMinimumWidth(ScreenUtils.getScreenWidth(getContext()));
        } else {
            scrollView = (HorizontalScrollView) findViewById(R.id.single_pic_scroll);
        }

        // A local captured by the circular click listener, which swaps its image on each toggle.
        ImageView circularBtn = (ImageView) findViewById(R.id.btn_circular_img);

        findViewById(R.id.btn_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.BREAK);
                }
            }
        });
        findViewById(R.id.btn_replace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.REPLACE);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "replace");
            }
        });
        findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.FLIP);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "flip");
            }
        });
        findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.MIRROR);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "mirror");
            }
        });
        findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.ROTATE);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "rotate");
            }
        });
        findViewById(R.id.btn_circular).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // CIRCULAR is sent before the icon changes; with no listener neither the icon nor
                // circularSelected changes.
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.CIRCULAR);
                    // Example: from false, a click shows img_round_pressed and sets true; the next
                    // click shows img_round and sets false again.
                    if (circularSelected) {
                        circularBtn.setImageResource(R.drawable.img_round);
                        circularSelected = false;
                    } else {
                        circularBtn.setImageResource(R.drawable.img_round_pressed);
                        circularSelected = true;
                    }
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "circular");
            }
        });
        findViewById(R.id.btn_zoom_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.ZOOM_IN);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "zoom in");
            }
        });
        findViewById(R.id.btn_zoom_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSinglePicAction(SinglePicAction.ZOOM_OUT);
                }
                HashMap analyMap = new HashMap();
                analyMap.put("SingleButton", "zoom out");
            }
        });
    }

    /**
     * Removes the view with the given id from the button row. The row is found by id and cast to
     * LinearLayout.
     */
    public void removeViewById(int id) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.single_pic_layout);
        parent.removeView(findViewById(id));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scrolls the bar forth and back once to hint that it can be scrolled
        if (firstLayout && scrollView != null) {
            // Cleared before posting, so later size changes on this or any other instance do not
            // repeat the hint.
            firstLayout = false;
            // After 1000 ms the bar scrolls right by 388 dp, and after 2300 ms it scrolls back by
            // the same amount, leaving 1300 ms for the first smooth scroll. smoothScrollBy clamps
            // to the scrollable range, so if the row extends less than 388 dp past the view, the
            // first scroll stops at the end and the reverse still lands at the start.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(ScreenUtils.dpToPx(getContext(), 388f), 0);
                }
            }, 1000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollBy(-ScreenUtils.dpToPx(getContext(), 388f), 0);
                }
            }, 2300);
        }
    }

    /**
     * Replaces any earlier listener; with null, every button sends nothing and the circular icon
     * stops toggling.
     */
    public void setSinglePicListener(SinglePicListener listener) {
        this.listener = listener;
    }
}
