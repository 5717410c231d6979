/*
 * Downloads an APK from a full URL, writes it to the app's external cache directory while a
 * progress dialog tracks it, then opens the system installer on the saved file. downLoadApk first
 * asks for storage permission, and only inside the grant callback builds a Retrofit client and
 * starts the request. The response body goes to analysizeResponse on the main thread, which shows
 * the dialog and hands the body to writeFileToDisk. writeFileToDisk copies the stream on an IO
 * thread, reporting progress through DowloadResultCallBack. Its finish call then either installs
 * the file or shows a failure toast when given null.
 */
package com.galdetia.commonlib.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galdetia.commonlib.net.retrofit.ApiService;
import com.galdetia.commonlib.permissioin.PermissionUtil;
import com.galdetia.commonlib.widget.toast.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyDownLoadUtil {

    /**
     * 根据传入的url下载 Apk
     */
    public  void downLoadApk(final Context context,String globalUrl) {

        if(TextUtils.isEmpty(globalUrl)){
            ToastUtil.showText("下载地址不存在");
            return;
        }
        // Splits at the last slash, so "a/b/c.apk" gives base "a/b/" and file "c.apk". The base
        // keeps its trailing slash, which Retrofit's baseUrl requires.
        final String baseUrl = globalUrl.substring(0, globalUrl.lastIndexOf("/") + 1);
        final String fileUrl = globalUrl.substring(globalUrl.lastIndexOf("/") + 1, globalUrl.length());
        PermissionUtil.requestExternalStoragePermissions(context, new PermissionUtil.PermissionListener() { //申请读写权限
            @Override
            public void onPermissionGranted(int requestCode) {
                // A new client is built per call because the base URL comes from the given
                // download address, not a fixed host.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                ApiService retrofitService = retrofit.create(ApiService.class);
                // The request runs on a new thread, and its result is delivered on the main thread
                // so the dialog can be created in onNext.
                retrofitService.download(fileUrl)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.e("Test", "onError" + e);
                                ToastUtil.showText("下载失败");
                            }

                            @Override
                            public void onComplete() {
                                Log.e("Test", "onComplete...");

                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                Log.e("Test", "onSubscribe...");

                            }

                            // Each emitted body starts one dialog and one disk write.
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                analysizeResponse(context, responseBody);
                            }


                        });
            }
        });
    }

    /**
     * 解析response
     */
    private void analysizeResponse(Context context, ResponseBody response){

        // The dialog is not cancelable, so it stays up until finish dismisses it, whether the
        // write succeeded or failed.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);// 设置是否可以通过点击对话框外区域或者返回键关闭对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载安装包，请稍后");
        pd.setTitle("版本升级");
        pd.show();

        //写FILE 到DISK
        writeFileToDisk(context,response, new DowloadResultCallBack() {
            // The maximum comes from contentLength and is narrowed to int for the progress bar.
            @Override
            public void setMaxSize(long size) {
                // 设置进度条的最大进度为最大值
                pd.setMax((int) size);
            }

            @Override
            public void setCurSize(long cur) {
                // 每次读取后都更新进度条的进度为当前已读的大小
                pd.setProgress((int) cur);
            }

            @Override
            public void finish(File file) {
                // 下载完后隐藏对话框,并跳转进行安装; 写入失败时提示
                pd.dismiss();
                // A null file means the write step failed, either through a caught exception or an
                // error in the write stream.
                if (file == null) {
                    ToastUtil.showText("下载失败");
                    return;
                }
                installApk(context,file);
            }
        });
    }

    /**
     * 将下载的文件写进SDCard
     */
    private void writeFileToDisk(Context context,final ResponseBody body, final DowloadResultCallBack callBack) {

        Observable
                .just(body)
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) {
                        // A fixed name means each download replaces the previous one; the old file
                        // is deleted before writing.
                        File file = new File(context.getExternalCacheDir(), "update.apk");
                        if (file.exists()) {
                            file.delete(); //删除之前的
                        }

                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            long allLength = body.contentLength();
                            callBack.setMaxSize(allLength);
                            long currentLength=0;
                            in = body.byteStream();
                            out = new FileOutputStream(file);
                            // Progress is reported after every chunk of up to 1024 bytes. For a
                            // 2500-byte body, setCurSize receives 1024, 2048 and then 2500.
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                out.flush();
                                currentLength+=len;
                                callBack.setCurSize(currentLength);
                                Log.e("Test", "已经下载=" + currentLength + " 需要下载=" + allLength);
                            }
                            out.flush();
                            out.close();
                            in.close();
                            Log.e("Test", "下载完成.....");
                            return file;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // In RxJava 2, a map function returning null raises a
                            // NullPointerException to onError, which in turn calls finish(null).
                            return null;
                        } finally {
                            // 出错时也要关闭流
                            try { if (out != null) out.close(); } catch (IOException ignored) {}
                            // Closing again after the normal path's explicit closes is harmless.
                            // On the error path, these calls are what release the streams.
                            try { if (in != null) in.close(); } catch (IOException ignored) {}
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Test", "onSubscribe.....");

                    }

                    @Override
                    public void onNext(File file) {
                        callBack.finish(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.finish(null);
                    }

                    @Override
                    public void onComplete() {}
                });

    }

    /**
     * 下载完成后回调的接口，用于下载完后进行安装apk文件
     */
    interface DowloadResultCallBack {

        /**
         * 传入需要下载的总apk文件的大小，
         *进行进度条的更新
         */
        void setMaxSize(long maxSize);
        /**
         * 传入已经下载的大小，
         *进行进度条的更新
         */
        void setCurSize(long curSize);

        /**
         * 传入已经下载好的文件，跳转到安装界面；下载失败时传入 null
         */
        void finish(File file);
    }

    /**
     * 开始安装apk
     */
    private static void installApk(Context context,File file) {
        Uri fileUri;
        // Below API 24 a plain file Uri is used. From 24 on, a content Uri is obtained from
        // FileProvider. Its authority is the package name plus ".provider", and it must match a
        // provider declared by the app.
        if (Build.VERSION.SDK_INT < 24) {
            fileUri = Uri.fromFile(file);

        } else {
            fileUri= FileProvider.getUriForFile(context,context.getPackageName() + ".provider",file);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content Uri that FileProvider issued.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读取权限
        context.startActivity(intent);
    }

}
