package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import assets.catalog.TextTextureCatalog;

/**
 * The textures text can be filled with, in catalogue order.
 */
public class TextTextureAdapter extends BaseAdapter {

    private final Context context;
    private final TextTextureCatalog catalog;

    public TextTextureAdapter(Context context) {
        this.context = context;
        this.catalog = TextTextureCatalog.getInstance(context);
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
