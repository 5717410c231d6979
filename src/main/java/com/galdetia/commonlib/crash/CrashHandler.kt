/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report to a file,
 * uploads it, and then ends the process. `init` must run first: it stores the context, sets the
 * log directory and keeps the previous default handler. On a crash, `handleException` fills
 * `mMessage` with package version data and every static field of `Build`. It then writes those
 * entries plus the stack traces to a timestamped file. `uncaughtException` passes that file to
 * `uploadLogToService`. Whichever comes first, an upload callback or the end of a six-second
 * sleep, calls `exitApp`.
 */
package com.galdetia.commonlib.crash

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.utils.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * The private constructor means the only instance is the one created by the companion getter.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var mContext: Context? = null
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Holds `versionName`, `versionCode` and one entry per `Build` field name. It is never
     * cleared. Because it is a `HashMap`, the lines in the report follow no fixed order.
     */
    private val mMessage = HashMap<String,String>()
    /**
     * Empty until `init` runs. It ends with "/", so a file name can be appended to it directly.
     */
    private var logDirectory = ""

    companion object {

        /**
         * The backing field is created on the first read of this getter, and `instance` reads it.
         * So the first access to `instance` builds the handler.
         */
        private var sInstance: CrashHandler? = null
            get() {
                if (field == null) {
                    synchronized(CrashHandler::class.java) {
                        if (field == null) {
                            synchronized(CrashHandler::class.java) {
                                field = CrashHandler()
                            }
                        }
                    }
                }
                return field
            }

        val instance: CrashHandler?
            get() = sInstance
    }

    /**
     * Every later step dereferences `mContext` with `!!`, so this must run before any crash is
     * handled. The old default handler is read before replacing it, so it can still be called.
     */
    fun init(context: Context) {
        this.mContext = context
        logDirectory = mContext!!.cacheDir.path + "/crash/"
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e("Test", "捕获到异常..##########################.")
        val file = handleException(e)

        // With no report file, the crash goes to the handler that was installed before `init`, if
        // there was one.
        if (file == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler!!.uncaughtException(t, e)
            }
        } else {
            try {
                uploadLogToService(file)
                // Keeps the crashing thread alive so the upload callback, which also exits, has
                // time to arrive.
                Thread.sleep(6000)
            } catch (e2: InterruptedException) {
                e2.printStackTrace()
            }
            // 上传未在6秒内回调时也退出
            exitApp()
        }
    }

    private fun handleException(ex: Throwable?): File? {
        if (ex == null)
            return null
        collectErrorMessages()
        return saveErrorMessages(ex)
    }

    private fun collectErrorMessages() {
        Log.e("Test", "收集日志...")

        val pm = mContext!!.packageManager
        try {
            //版本号
            val pi = pm.getPackageInfo(mContext!!.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // An empty or null `versionName` is stored as the literal text "null".
                val versionName = if (TextUtils.isEmpty(pi.versionName)) "null" else pi.versionName
                val versionCode = "" + pi.versionCode
                mMessage.put("versionName", versionName)
                mMessage.put("versionCode", versionCode)
            }
            //制造型号
            val fds = Build::class.java!!.fields
            if (fds != null && fds.size > 0) {
                for (f in fds) {
                    f.setAccessible(true)
                    try {
                        mMessage.put(f.getName(), f.get(null).toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }


    private fun saveErrorMessages(throwable: Throwable): File? {
        Log.e("Test", "保存日志...")
        val file: File
        val sb = StringBuilder()
        // Each entry becomes one `key=value` line, and the stack traces follow after all of them.
        val it = mMessage.entries.iterator()

        while (it.hasNext()) {

            val next = it.next()
            val key = next.key
            val value = next.value
            sb.append(key).append("=").append(value).append("\n");

        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        throwable.printStackTrace(printWriter)
        val cause: Throwable? = throwable.cause
        Log.e("Test", "正在写入日志。。。。。")
        // The cause's trace is printed a second time after the main trace, so it appears on its
        // own as well as inside the main one.
        cause?.printStackTrace(printWriter)
        //关闭流
        printWriter.close()

        sb.append(writer.toString())

        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        // The time has only second precision, so the millisecond suffix keeps two crashes in the
        // same second from sharing one file name.
        val fileName = "crash" + "-" + time + "-" +System.currentTimeMillis() + ".log"
        file = File(logDirectory)
        if (!file.exists()) {
            file.mkdirs()
        }
        var fos: FileOutputStream? = null
        // A write failure is only printed. The method still returns the path below, and
        // `uploadLogToService` checks whether the file exists.
        try {
            fos= FileOutputStream(logDirectory+fileName)
            fos.write(sb.toString().toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        Log.e("Test", "保存日志成功...." + logDirectory+fileName)
        // Always returns a `File` for the path built above, never null.
        return File(logDirectory+fileName)
    }

    private fun uploadLogToService(file: File?) {
        if (file == null || !file.exists()){
            Logger.e("Test", "日志文件不存在...")
            return
        }
        Logger.e("Test", "开始上传日志..." + file.path)
        val fileKeys = ArrayList<String>()
        val filePaths = ArrayList<String>()
        // The file's own name serves as the upload key for its path.
        fileKeys.add(file.name)
        filePaths.add(file.path)
        // Both callbacks end the process, so a finished upload exits before the six-second sleep
        // runs out.
        HttpProxy.getProxy()!!.uploadFileList(HttpUrl.URL_UPLOAD_LOG,fileKeys,filePaths,object :
            ICallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                Logger.e("Test", "%%%%%%%%%%%%%%%%%上传成功...")
                exitApp()
            }

            override fun onFail(msg: String?) {
                Logger.e("Test", "%%%%%%%%%%%%%%%%%%%上传失败...")
                exitApp()
            }

        },object : TypeReference<JSONObject>(){}.type, null)
    }




    fun exitApp() {
        Logger.e("Test", "日志已上传至服务器，退出app")
        (ApplicationHolder.getmApplication() as BaseApp).exitApp()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

}
