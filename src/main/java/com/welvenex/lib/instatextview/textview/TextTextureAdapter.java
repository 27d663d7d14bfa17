/*
 * Adapts an ItemProvider catalogue to a list adapter. The count and items come straight from the
 * catalogue, ids are the positions, and each row is an ImageView showing the item's bitmap.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import assets.catalog.TextTextureCatalog;
import provider.ItemProvider;

/**
 * The textures text can be filled with, in catalogue order.
 */
public class TextTextureAdapter extends BaseAdapter {

    private final Context context;
    private final ItemProvider catalog;

    public TextTextureAdapter(Context context) {
        this(context, TextTextureCatalog.getInstance(context));
    }

    /**
     * Subclasses pass another catalogue here; the public constructor uses the text-texture one.
     */
    protected TextTextureAdapter(Context context, ItemProvider catalog) {
        this.context = context;
        this.catalog = catalog;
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
        // A recycled row is reused only when it is an ImageView; anything else gets a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageBitmap(catalog.getItem(position).getBitmap());
        return view;
    }
}
