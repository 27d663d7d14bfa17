/*
 * Wraps a horizontal RecyclerView of shape tiles on a translucent dark background and passes the
 * host's click listener straight to its one ShapeAdapter.
 */
package shapepanel;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shapelist.ShapeAdapter;

/**
 * A horizontal strip of cut-out shapes shown at the bottom of the cut-out screen.
 */
public class ShapePanelView extends FrameLayout {

    private final ShapeAdapter adapter;

    public ShapePanelView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0xcc, 0x20, 0x20, 0x20));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The adapter lists the assets in its constructor, so shapes are read once per panel.
        adapter = new ShapeAdapter(context);
        list.setAdapter(adapter);
        // WRAP_CONTENT height lets the strip take the tiles' height.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnShapeClickListener(ShapeAdapter.OnShapeClickListener listener) {
        adapter.setOnShapeClickListener(listener);
    }
}
