/*
 * The listener gets REQUEST_EXTERNAL_STORAGE once access is available: right away if it already
 * is, otherwise after RxPermissions asks. A refusal or a non-activity context only shows a toast,
 * and the listener is not called.
 */
package com.galdetia.commonlib.permissioin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.galdetia.commonlib.widget.toast.ToastUtil;

/**
 * Storage permission before writing a download. From Android 10 the app's own external folders
 * need no permission, so the listener runs at once there.
 */
public class PermissionUtil {

    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    public interface PermissionListener {
        void onPermissionGranted(int requestCode);
    }

    public static void requestExternalStoragePermissions(Context context, PermissionListener listener) {
        // The SDK check comes first, so from Android 10 on the permission isn't checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(REQUEST_EXTERNAL_STORAGE);
            return;
        }
        // RxPermissions needs a FragmentActivity to host its fragment.
        if (!(context instanceof FragmentActivity)) {
            ToastUtil.showText("没有读写权限");
            return;
        }
        new RxPermissions((FragmentActivity) context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // granted is true only if both read and write were given.
                    if (granted) {
                        listener.onPermissionGranted(REQUEST_EXTERNAL_STORAGE);
                    } else {
                        ToastUtil.showText("请到手机设置里给应用分配读写权限");
                    }
                });
    }
}
