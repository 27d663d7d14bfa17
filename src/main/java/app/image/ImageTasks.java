/*
 * Builds an ImageTask for the given URIs and target size, attaches the callback before starting
 * it, and returns without waiting for results.
 */
package app.image;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import imagetask.ImageTask;

public class ImageTasks {

    public static void start(Context context, List<Uri> images, int targetSize, ImageTask.Callback callback){
        ImageTask imageTask = new ImageTask(context,images,targetSize);
        imageTask.setCallback(callback);
        imageTask.start();
    }
}
