/*
 * Reports one image save: its path and Uri, or the failure.
 */
package saving;

import android.net.Uri;

/**
 * Result of ImageSaver.save; it arrives on the saving thread.
 */
public interface SaveCallback {

    void onSaved(String path, Uri uri);

    void onError(Exception e);
}
