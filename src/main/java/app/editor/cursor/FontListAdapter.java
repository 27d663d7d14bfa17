/*
 * Lists every typeface from InstaTextView.getTfList() as a row showing the same sample text drawn
 * in that typeface, and highlights the row at selectedIndex. A tap on a row applies that typeface
 * to the attached TextFixedView, stores its index in the view's TextDrawer and moves the
 * highlight, which redraws the list. The editor must hand over its text view with setTextView
 * before any row is tapped, since the click handler reads that field.
 */
package app.editor.cursor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.lib.instatextview.edit.TextFixedView;

import java.util.List;

import instatext.CollageConfig;
import instatext.InstaTextView;
import textdrawer.TextDrawer;

/**
 * The list adapter for font list view
 */
public class FontListAdapter extends BaseAdapter {


    private List<Typeface> typefaces;

    /**
     * Taken from CollageConfig for the app's package name; every row shows this same string, so
     * only the typeface differs between rows.
     */
    private String sampleText;

    private int selectedIndex = 0;
    private Context context;
    private TextFixedView textView;

    public FontListAdapter(Context context) {
        this.context = context;
        typefaces = InstaTextView.getTfList();
        sampleText = CollageConfig.getCollageName(context.getPackageName());
    }


    public void setTextView(TextFixedView textView) {
        this.textView = textView;
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so the old highlight is cleared
     * and the new one painted.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself rather than a typeface; callers look the typeface up by
        // index.
        return index;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView nameTextView = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.text_font_item_view, null);
            nameTextView = (TextView) convertView
                    .findViewById(R.id.font_name1);
            ViewHolder holder = new ViewHolder();
            holder.nameView = nameTextView;
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            nameTextView = holder.nameView;
        }
        // The position is kept in the view's tag because recycled rows are rebound to new
        // positions; the click handler reads it back from the tapped view.
        if (typefaces.size() > i) {
            nameTextView.setText(sampleText);
            nameTextView.setTypeface(typefaces.get(i));
            nameTextView.setTag(i);
            final FontClickListener clickListener = new FontClickListener();
            nameTextView.setOnClickListener(clickListener);
        }
        Resources resources = context.getResources();
        // The color is set on every bind, not just for the selected row, so a recycled view that
        // was highlighted earlier loses the highlight.
        int resId = selectedIndex == i ? R.color.font_select_color : R.color.text_color;
        nameTextView.setTextColor(resources.getColor(resId));

        return convertView;
    }

    private static class ViewHolder {
        public TextView nameView;
    }

    private class FontClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            textView.setTextTypeface(InstaTextView.getTfList().get(index));
            TextDrawer td = textView.getTextDrawer();
            td.setTypefaceIndex(index);
            setSelectedIndex(index);
        }

    }

}
