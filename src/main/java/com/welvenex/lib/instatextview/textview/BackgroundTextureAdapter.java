package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import assets.catalog.BackgroundTextureCatalog;

/**
 * The textures a text background can show; positions are the catalogue indices.
 */
public class BackgroundTextureAdapter extends BaseAdapter {

    private final Context context;
    private final BackgroundTextureCatalog catalog;

    public BackgroundTextureAdapter(Context context) {
        this.context = context;
        this.catalog = BackgroundTextureCatalog.getInstance(context);
    }

    @Override
    public int getCount() {
        return catalog.getCount();
    }

    @Override
    public Object getItem(int position) {
        return catalog.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageBitmap(catalog.getItem(position).getBitmap());
        return view;
    }
}
