// Stand-in for the media-picker library's MediaOptions (vn.tungdx android-media-picker, not served by
// any registry): what the picker may select and the items already selected. Only the members this app calls.
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {

    private final boolean canSelectMultiPhoto;
    private final boolean canSelectMultiVideo;
    private final boolean canSelectPhoto;
    private final boolean canSelectVideo;
    private final List<MediaItem> mediaListSelected;

    private MediaOptions(Builder builder) {
        canSelectMultiPhoto = builder.canSelectMultiPhoto;
        canSelectMultiVideo = builder.canSelectMultiVideo;
        canSelectPhoto = builder.canSelectPhoto;
        canSelectVideo = builder.canSelectVideo;
        mediaListSelected = builder.mediaListSelected;
    }

    public boolean canSelectPhoto() {
        return canSelectPhoto;
    }

    public boolean canSelectPhotoAndVideo() {
        return canSelectPhoto && canSelectVideo;
    }

    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canSelectMultiPhoto ? 1 : 0);
        dest.writeInt(canSelectMultiVideo ? 1 : 0);
        dest.writeInt(canSelectPhoto ? 1 : 0);
        dest.writeInt(canSelectVideo ? 1 : 0);
        dest.writeTypedList(mediaListSelected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            Builder builder = new Builder()
                    .canSelectMultiPhoto(in.readInt() == 1)
                    .canSelectMultiVideo(in.readInt() == 1);
            builder.canSelectPhoto = in.readInt() == 1;
            builder.canSelectVideo = in.readInt() == 1;
            builder.mediaListSelected = in.createTypedArrayList(MediaItem.CREATOR);
            return builder.build();
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        private boolean canSelectMultiPhoto;
        private boolean canSelectMultiVideo;
        private boolean canSelectPhoto;
        private boolean canSelectVideo;
        private List<MediaItem> mediaListSelected = new ArrayList<MediaItem>();

        public Builder canSelectMultiPhoto(boolean multi) {
            canSelectMultiPhoto = multi;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            canSelectMultiVideo = multi;
            return this;
        }

        public Builder selectPhoto() {
            canSelectPhoto = true;
            canSelectVideo = false;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> mediaListSelected) {
            this.mediaListSelected = mediaListSelected;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
