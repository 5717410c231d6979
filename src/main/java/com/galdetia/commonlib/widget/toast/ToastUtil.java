/*
 * Shows short text messages through the ToastUtils library, either through the static helpers or
 * through an instance that makeText returns and show displays. All instances share the static
 * mContext, mInstance and message fields, so setText and show act on whatever the last makeText or
 * showText stored. show also hides the soft keyboard of the stored context before the text
 * appears.
 */
package com.galdetia.commonlib.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.hjq.toast.ToastUtils;
import com.galdetia.commonlib.R;

public class ToastUtil {

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private static ToastUtil mInstance;
    private static Context mContext;
    private static String message = "";

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow()
                .getDecorView().getWindowToken(), 0);
    }

    public static void showBlack(Context ctx, String content) {
        ToastUtils.setView(ctx, R.layout.view_share_toast);
        ToastUtils.show(content);
    }

    public static void showText(String content) {
        ToastUtils.show(content);
    }

    public static void showText(Context context, String s) {
        if (context == null) {
            return;
        }
        // Null or empty text becomes an empty string, so this path never stores null in message.
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        message = s;
        ToastUtils.show(message);
    }

    private ToastUtil(Context pContext) {
        if (pContext == null) {
            return;
        }

        mContext = pContext;
    }

    /**
     * 重设context环境并记录要显示的文字;
     *
     * @param context
     */
    public static ToastUtil makeText(Context context, String s, int duration) {
        mInstance = new ToastUtil(context);
        if (context != null && !mContext.getClass().getName().endsWith(context.getClass().getName())) {
            mInstance = new ToastUtil(context);
        }
        message = s;
        return mInstance;
    }

    public void show() {
        // The cast needs makeText to have been given an Activity; the keyboard is hidden before
        // the toast is shown.
        hideKeyBoard((Activity) mContext);
        ToastUtils.show(message);
    }

    public void cancel() {
        ToastUtils.cancel();
    }

    public void setText(CharSequence text) {
        // Does nothing until makeText has created an instance; null or empty text is stored as an
        // empty string.
        if (mInstance == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        message = text.toString();
    }

    public void setText(int resId) {
        // Resolves the resource through the context stored by the last makeText call.
        setText(mContext.getText(resId));
    }
}
