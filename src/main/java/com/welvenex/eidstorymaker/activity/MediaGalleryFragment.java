/*
 * Shows the device's photos in a grid for picking, read from MediaStore by a cursor loader, newest
 * first, and optionally limited to files directly inside one folder. onStart starts the load,
 * first with initLoader and afterwards with restartLoader. onLoadFinished passes the cursor to
 * populateGrid, which creates or refreshes the adapter and reapplies the selection, the picked
 * marks and the saved scroll position. A global layout listener sizes the columns once the grid's
 * width is known. A tap turns the row into a photo or video Uri and reports it to the host's
 * MediaPickerCallback and the optional listener, unless the Uri is already in the picked list.
 */
package com.welvenex.eidstorymaker.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.GalleryCursorAdapter;
import app.image.BitmapCache;
import app.image.ContentResolverLoader;

import com.welvenex.eidstorymaker.R;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

import app.media.MediaCursorUtils;
import picker.MediaPickerCallback;

public class MediaGalleryFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Values for mediaType; onItemClick uses it to choose between the photo and the video Uri
     * helper.
     */
    public static final int MEDIA_PHOTO = 1;
    public static final int MEDIA_VIDEO = 2;
    /**
     * Set only by newInstance, so it stays null when the fragment is built any other way;
     * onItemClick checks for null before using it.
     */
    private OnMediaPickedListener listener;

    public interface OnMediaPickedListener {
        public void onMediaPicked();
    }
    private static final String BUNDLE_MEDIA_TYPE = "media_type";
    private static final String BUNDLE_MEDIA_OPTIONS = "extra_media_options";
    private static final String BUNDLE_MEDIA_SELECTED_ITEMS = "media_selected_list";
    private static final String BUNDLE_SELECT_FOLDER = "bundle_select_folder";
    private static final String STATE_GRID = "grid_state";

    private GridView gridView;
    private Context context;
    private MediaPickerCallback callback;

    private GalleryCursorAdapter adapter;
    private MediaOptions mediaOptions;
    private int mediaType;
    private List<MediaItem> selectedItems;
    /**
     * The host's list from showPicked, kept by reference; onItemClick ignores taps on any Uri
     * already in it.
     */
    private List<Uri> pickedUris;
    private String folderName;

    /**
     * Target thumbnail width in pixels, read from a dimension resource in onCreate; spacing is
     * always 0 there, so each column gets the grid width divided by the column count.
     */
    private int photoSize;
    private int spacing;

    private int spanCount;

    /**
     * Makes onStart use initLoader on the first start and restartLoader on every later one.
     */
    private boolean firstLoad = true;

    /**
     * Shared by all instances and raised in each onCreate; its value becomes this instance's
     * loaderId, which the folder query and onDestroy use.
     */
    private static int instanceCount = 0;
    private int loaderId = 0;

    /**
     * Keeps the grid's scroll state across onDestroyView. In onCreate it is replaced by the
     * restored bundle, so a saved STATE_GRID carries over.
     */
    private Bundle savedState = new Bundle();

    /**
     * A null or empty cursor only hides the grid. The adapter is built from the first non-empty
     * cursor, and later loads swap their cursor into it. It is attached only while the grid has no
     * adapter, which also covers the new GridView made after the view is recreated.
     */
    private void populateGrid(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            showGrid();

            if (adapter == null) {
                adapter = new GalleryCursorAdapter(context, cursor, 0, mediaType, spanCount, mediaOptions);
            } else {
                adapter.setMode(mediaType);
                adapter.swapCursor(cursor);
            }
            if (gridView.getAdapter() == null) {
                gridView.setAdapter(adapter);
                gridView.setRecyclerListener(adapter);
            }

            if (selectedItems != null) {
                adapter.setItems(selectedItems);
            }
            // Passes the current list, which is null until showPicked has run.
            adapter.setPicked(pickedUris);

            // The stored state is never removed from savedState, so every later load scrolls back
            // to the position saved last.
            Parcelable gridState = savedState.getParcelable(STATE_GRID);
            if (gridState != null) {
                gridView.onRestoreInstanceState(gridState);
            }

            adapter.notifyDataSetChanged();
        } else {
            hideGrid();
        }
    }

    private void setupGrid(View view) {
        gridView = view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        // Calculate size
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on each layout pass but acts only while the adapter reports 0
                        // columns, so sizing happens once per adapter. Before the first cursor
                        // arrives the adapter is null and nothing happens.
                        if (gridView != null && adapter != null
                                && adapter.getColumns() == 0) {
                            // The integer division happens before Math.floor. With width 1080,
                            // photoSize 200 and spacing 0: 1080 / 200 = 5 columns, each 1080 / 5 -
                            // 0 = 216 px. A width of 0 gives 0 columns, so it waits for a later
                            // pass.
                            int columnCount = (int) Math.floor(gridView.getWidth() / (photoSize + spacing));
                            if (columnCount > 0) {
                                int columnSize =
                                        (gridView.getWidth() / columnCount) - spacing;
                                // Now we know how big our thumbs should be
                                adapter.setColumns(columnCount);
                                adapter.setThumbSize(columnSize);
                            }
                        }
                    }
                });
    }

    /**
     * The name "all" leaves out the folder argument, so folderName is null and the whole image
     * library loads. listener and spanCount are set on the instance rather than in the arguments.
     */
    public static MediaGalleryFragment newInstance(MediaOptions mediaOptions, String folderName, int spanCount, OnMediaPickedListener listener) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_MEDIA_OPTIONS, mediaOptions);
        if(!"all".equals(folderName)){
            args.putString(BUNDLE_SELECT_FOLDER, folderName);
        }

        MediaGalleryFragment fragment = new MediaGalleryFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        fragment.spanCount = spanCount;
        return fragment;
    }

    /**
     * Packs the Uri, projection and selection under the keys that onCreateLoader reads. With
     * restart true the old loader is dropped and the query runs again; with false, an existing
     * loader with this id is reused along with its data.
     */
    private void restartLoaderWithQuery(Uri contentUri, String[] projection, String query, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("loader_extra_project", projection);
        bundle.putString("loader_extra_uri", contentUri.toString());
        bundle.putString("loader_extra_loader_where", query);
        LoaderManager loaderManager = getLoaderManager();
        if (restart) {
            loaderManager.restartLoader(loaderId, bundle, this);
        } else {
            loaderManager.initLoader(loaderId, bundle, this);
        }
    }

    /**
     * Same as restartLoaderWithQuery but always with loader id 0 and no selection key, so
     * onCreateLoader gets a null selection and queries every row.
     */
    private void restartLoader(Uri contentUri, String[] projection, boolean restart) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("loader_extra_project", projection);
        bundle.putString("loader_extra_uri", contentUri.toString());
        final LoaderManager loaderManager = getLoaderManager();
        if (restart) {
            loaderManager.restartLoader(0, bundle, this);
        } else {
            loaderManager.initLoader(0, bundle, this);
        }
    }

    /**
     * The folder case reads only _ID and DATA. Otherwise it uses MediaCursorUtils.PHOTO_PROJECTION
     * over all external images.
     */
    private void loadImages(boolean restart) {
        if (folderName != null) {
            final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] IMAGE_PROJECTION = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };

            // Quotes in the folder path are doubled so they stay inside the SQL literal
            String escapedFolder = folderName.replace("'", "''");
            // The first LIKE matches paths inside the folder. The second drops anything two
            // levels below it, so /x/DCIM/a.jpg is kept and /x/DCIM/sub/b.jpg is not.
            String clause = MediaStore.Images.Media.DATA + " LIKE '" + escapedFolder +  "/%'"
                    + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE '" + escapedFolder + "/%/%'";

            restartLoaderWithQuery(images, IMAGE_PROJECTION, clause, restart);

        } else {
            restartLoader(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaCursorUtils.PHOTO_PROJECTION, restart);
        }
    }

    private void showGrid() {
        gridView.setVisibility(View.VISIBLE);
    }

    private void hideGrid() {
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String query = bundle.getString("loader_extra_loader_where");
        return new ContentResolverLoader(context,
                Uri.parse(bundle.getString("loader_extra_uri")),
                bundle.getStringArray("loader_extra_project"),
                query,
                null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        populateGrid(cursor);
    }

    /**
     * The host's list of picked photos, read live: the grid marks each with its number in it.
     * Call it again after the list changes to redraw the marks.
     */
    public void showPicked(List<Uri> uris) {
        // populateGrid applies this stored reference again after each load, even when the adapter
        // does not exist yet.
        pickedUris = uris;
        if (adapter != null) {
            adapter.setPicked(uris);
        }
    }

    public void clearAdapter() {
        if (adapter != null) {
            adapter.clearHolders();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader and the adapter both need this context; it is set before onStart starts
        // any load.
        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MediaPickerCallback, or this cast throws when the
        // fragment attaches.
        callback = (MediaPickerCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        // Gives each instance its own loader id.
        loaderId = instanceCount;

        // On recreation the options, type and selection come from the saved bundle. The whole
        // bundle also becomes savedState, so the grid's scroll state comes back with it.
        if (savedInstanceState != null) {
            mediaOptions = savedInstanceState.getParcelable(BUNDLE_MEDIA_OPTIONS);
            mediaType = savedInstanceState.getInt(BUNDLE_MEDIA_TYPE);
            selectedItems = savedInstanceState.getParcelableArrayList(BUNDLE_MEDIA_SELECTED_ITEMS);
            savedState = savedInstanceState;
        } else {
            mediaOptions = getArguments().getParcelable(BUNDLE_MEDIA_OPTIONS);
            if (mediaOptions != null) {
                // Photo mode when photos are allowed, alone or with video; otherwise video mode.
                if (mediaOptions.canSelectPhotoAndVideo() || mediaOptions.canSelectPhoto()) {
                    mediaType = MEDIA_PHOTO;
                } else {
                    mediaType = MEDIA_VIDEO;
                }

                selectedItems = mediaOptions.getMediaListSelected();
            }

            // A preselected item overrides the options. If photos are allowed but the first
            // selected item is a video, mediaType becomes MEDIA_VIDEO.
            if (selectedItems != null && selectedItems.size() > 0) {
                mediaType = selectedItems.get(0).getType();
            }

        }


        // Read from the arguments on both paths, since onSaveInstanceState does not store it.
        folderName = getArguments().getString(BUNDLE_SELECT_FOLDER);

        photoSize = getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        spacing = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        setupGrid(view);
        return view;
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderId);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gridView != null) {
            try {
                // Stores the scroll position before gridView is dropped. A StaleDataException is
                // only logged; teardown continues and the earlier stored state stays.
                savedState.putParcelable(STATE_GRID, gridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();
            }
            gridView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only Cursor items are handled; any other item is ignored.
        Object items = adapterView.getAdapter().getItem(i);
        if (items instanceof Cursor) {
            Uri uri;
            if (mediaType == MediaGalleryFragment.MEDIA_PHOTO) {
                uri = MediaCursorUtils.getPhotoUri((Cursor) items);
            } else {
                uri = MediaCursorUtils.getVideoUri((Cursor) items);
            }

            // A photo already picked keeps its place; tapping it again adds nothing.
            if (pickedUris != null && pickedUris.contains(uri)) {
                return;
            }
            MediaItem mediaItem = new MediaItem(mediaType, uri);
            // The one-item list is cleared right after the callback returns, so the callback must
            // copy it if it wants to keep it.
            List<MediaItem> mediaItems = new ArrayList<>();
            mediaItems.add(mediaItem);
            callback.onMediaPicked(mediaItems);
            mediaItems.clear();

            if (listener != null) {
                listener.onMediaPicked();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridView != null) {
            savedState.putParcelable(STATE_GRID, gridView.onSaveInstanceState());
        }
        savedState.putParcelable(BUNDLE_MEDIA_OPTIONS, mediaOptions);
        savedState.putInt(BUNDLE_MEDIA_TYPE, mediaType);
        savedState.putParcelableArrayList(BUNDLE_MEDIA_SELECTED_ITEMS, (ArrayList<? extends Parcelable>) selectedItems);
        outState.putAll(savedState);
    }

    @Override
    public void onStart() {
        // On the first start an existing loader, such as one kept across a configuration change,
        // is reused; later starts query again.
        loadImages(!firstLoad);
        firstLoad = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        // While the bitmap cache is disabled, the adapter's holders are cleared each time the
        // fragment stops.
        if (!BitmapCache.getInstance().isEnabled()) {
            clearAdapter();
        }
        super.onStop();
    }
}
