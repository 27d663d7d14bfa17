/*
 * Hosts a horizontal list of backgrounds from BgLibraryAdapter and forwards the selection callback
 * and highlighted position to that adapter.
 */
package app.background2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BgLibraryAdapter;

import com.welvenex.eidstorymaker.R;

public class ScrapBorderView extends FrameLayout{

    private BgLibraryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * The shorter constructors chain to the three-argument one, so setup runs once whether the
     * view is built in code or from XML.
     */
    public ScrapBorderView(Context context) {
        this(context, null);
    }

    public ScrapBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrapBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_scrap_border, this, true);
        // The empty listener makes the border panel clickable, so taps on its blank parts are
        // consumed rather than reaching views behind it.
        findViewById(R.id.rl_border).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) findViewById(R.id.list_border);
        adapter = new BgLibraryAdapter(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener is held by the adapter created in setup, not by this view.
     */
    public void setOnItemClickListener(BgLibraryAdapter.BgSelectListener listener){
        if(adapter!=null) {
            adapter.setListener(listener);
        }
    }

    public void setSelectPos(int pos){
        if(adapter!=null) {
            adapter.setSelected(pos);
        }
    }
}
