/*
 * Lists images saved in the app's folder under the public Pictures directory, newest first, in a
 * two-column staggered grid. loadImages asks the media store for rows whose file path contains
 * that folder, and it drops files that are missing on disk and paths that contain ".Crop". The
 * adapter is attached only when at least one image is found. A tap stores the chosen path in
 * ShareHolder and opens ShareAlbumActivity.
 */
package com.welvenex.eidstorymaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.ImageAdapter;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.share.ShareAlbumActivity;

import holder.ShareHolder;

import model.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Raw list; loadImages replaces it with ImageItem entries, one for each image kept.
     */
    private ArrayList images = new ArrayList<>();

    FrameLayout backButton;

    RecyclerView imageList;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title bar and full screen. They must be applied before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_album);

        backButton = findViewById(R.id.btn_back);
        imageList = findViewById(R.id.recImages);

        // Two columns that scroll vertically, with item heights free to differ.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        imageList.setLayoutManager(mLayoutManager);
        setupBackButton();

        loadImages();

        // With no images no adapter is set, so the grid stays empty.
        if (images.size() > 0) {
            ImageAdapter adapter = new ImageAdapter(this, images, new ImageAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(String path) {
                    // The path goes through the static ShareHolder.imagePath field rather than as
                    // an Intent extra.
                    ShareHolder.imagePath = path;
                    startActivity(new Intent(AlbumActivity.this, ShareAlbumActivity.class));
                }
            });
            imageList.setAdapter(adapter);
        }
    }

    private void loadImages() {
        images = new ArrayList<>();
        // The trailing slash keeps the match to this folder; for a folder named App, the pattern
        // does not match files under a sibling folder named AppOld.
        String storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ).toString() + "/" + getString(R.string.app_name) + "/";
        // The path filter has % on both sides, and rows are sorted by DATE_TAKEN descending, so
        // the newest image comes first.
        Cursor cur = getContentResolver().query( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DISPLAY_NAME }, MediaStore.MediaColumns.DATA + " like ?", new String[]{"%" + storageDir + "%"}, MediaStore.Images.ImageColumns.DATE_TAKEN+" DESC");
        // moveToFirst returns false on an empty result, which leaves the list empty; so does a
        // null cursor (no media provider).
        if (cur != null && cur.moveToFirst())
        {
            // Column indices are looked up once, before the loop reads each row.
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int titleColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
            int timeColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            do {
                ImageItem album = new ImageItem();
                album.path = cur.getString(dataColumn);
                album.title = cur.getString(titleColumn);
                album.dateTaken = cur.getLong(timeColumn);
                File file = new File( album.path );
                // Media store rows can outlive their files, so only paths that exist on disk and
                // do not contain ".Crop" are kept.
                if ( file.exists() && !album.path.contains(".Crop")) {
                    images.add(album);}
            }
            while (cur.moveToNext());
        }
        // The cursor is closed whether or not it returned rows.
        if (cur != null) cur.close();
    }
    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The back press only finishes this screen.
        finish();
    }
}
