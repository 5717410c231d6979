// Stand-in for PhotoPicker's picker screen (me.iwf.photopicker), which no registry serves: asks the
// system camera or gallery for one image, keeps a copy in the cache folder and answers RESULT_OK with
// its path in PhotoPicker.KEY_SELECTED_PHOTOS; anything else answers RESULT_CANCELED.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick;
        // Only the camera flag is read here. The max count and GIF extras are ignored, and at most
        // one photo comes back. PhotoPicker instead shows its own photo grid, where the user can
        // choose up to the max count.
        if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_CAMERA, false)) {
            // No EXTRA_OUTPUT is passed, so the camera app returns only a small thumbnail Bitmap
            // in the data extra, and save() writes that thumbnail out as the photo.
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            path = save(data);
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        }
        finish();
    }

    private String save(Intent data) {
        // The path returned is always a fresh copy in the cache folder, never the picked image's
        // own file.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Uri uri = data.getData();
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    if (in == null) return null;
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
