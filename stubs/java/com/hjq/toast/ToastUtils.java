// Stand-in for the hjq Toast library (com.hjq.toast.ToastUtils), which no registry serves:
// the members this app calls, showing plain android.widget.Toast.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static int sLayoutId;
    private static Toast sToast;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {}

    public static void init(Application application) {
        sApplication = application;
    }

    /** Later toasts use this layout; its TextView @android:id/message shows the text. */
    public static void setView(Context context, int layoutId) {
        if (sApplication == null && context != null) {
            sApplication = (Application) context.getApplicationContext();
        }
        sLayoutId = layoutId;
    }

    public static void show(final CharSequence text) {
        if (sApplication == null || text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> show(text));
            return;
        }
        cancel();
        if (sLayoutId != 0) {
            View view = LayoutInflater.from(sApplication).inflate(sLayoutId, null);
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                message.setText(text);
            }
            sToast = new Toast(sApplication);
            sToast.setView(view);
            sToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        }
        sToast.show();
    }

    public static void show(Object object) {
        show(object == null ? "null" : object.toString());
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
