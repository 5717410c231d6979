// Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: the builder the app
// calls. start() opens PhotoPickerActivity, which answers with the chosen files' paths under
// KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    private final Intent intent = new Intent();

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    public PhotoPicker setPhotoCount(int count) {
        intent.putExtra(EXTRA_MAX_COUNT, count);
        return this;
    }

    /** true: take a photo with the camera; false: choose from the album. */
    public PhotoPicker isCamera(boolean camera) {
        intent.putExtra(EXTRA_CAMERA, camera);
        return this;
    }

    public PhotoPicker setShowGif(boolean showGif) {
        intent.putExtra(EXTRA_SHOW_GIF, showGif);
        return this;
    }

    /** There is no preview step here. */
    public PhotoPicker setPreviewEnabled(boolean previewEnabled) {
        return this;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        intent.setClass(context, PhotoPickerActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
