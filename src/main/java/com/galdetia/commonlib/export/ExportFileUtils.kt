/*
 * HttpProxy's exportFile fetches the body with the given lifecycle. The body is written to disk on
 * an io thread, and a toast on the main thread shows the saved path or the failure.
 */
package com.galdetia.commonlib.export

import android.content.Context
import android.os.Environment
import androidx.lifecycle.Lifecycle
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.widget.toast.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File

/**
 * Asks the server for an export and saves the answer's body as fileName in the app's Downloads
 * folder, then tells where it is.
 */
class ExportFileUtils {

    fun exportFile(context: Context, url: String, fileName: String, param: Map<String, Any>, lifecycle: Lifecycle?) {
        HttpProxy.getProxy()?.exportFile(url, HashMap(param), object : ICallBack<ResponseBody>() {
            override fun onSuccess(result: ResponseBody?) {
                // A null body ends the export with no toast.
                if (result == null) return
                // Any exception thrown by save reaches the error branch and shows the failure
                // toast.
                Observable.fromCallable { save(context, result, fileName) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ ToastUtil.showText("导出成功：${it.absolutePath}") }, { ToastUtil.showText("导出失败") })
            }

            override fun onFail(msg: String?) {
            }
        }, lifecycle)
    }

    private fun save(context: Context, body: ResponseBody, fileName: String): File {
        // getExternalFilesDir gives null when shared storage is unavailable, and then the file
        // goes to internal storage.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val file = File(dir, fileName)
        // Both streams close even if copying throws, and a file already named fileName is
        // overwritten.
        body.use { b -> file.outputStream().use { b.byteStream().copyTo(it) } }
        return file
    }
}
