package picker;

import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

/**
 * Host activity of MediaGalleryFragment. The list handed to onMediaPicked is cleared right after
 * the call, so a receiver copies what it keeps.
 */
public interface MediaPickerCallback {

    void onMediaPicked(List<MediaItem> items);

    void onPickerDismissed();
}
