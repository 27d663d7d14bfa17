/*
 * Supplies the background-texture catalogue to TextTextureAdapter, which turns each entry into an
 * image view.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;

import assets.catalog.BackgroundTextureCatalog;

/**
 * The textures a text background can show; positions are the catalogue indices.
 */
public class BackgroundTextureAdapter extends TextTextureAdapter {

    public BackgroundTextureAdapter(Context context) {
        super(context, BackgroundTextureCatalog.getInstance(context));
    }
}
