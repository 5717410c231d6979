/*
 * Shows a dialog where the user takes one photo or picks one from the album. Unless the clip bit
 * is set in the mode, the photo is then compressed and uploaded, and the server's file path goes
 * to a caller-supplied callback. Mode and upload type arrive as fragment arguments from newInstant
 * and are read in onCreate, where the bottom bit also picks the dialog style. A button tap checks
 * permissions, then launches the picker with request code 233. onActivityResult passes the chosen
 * path through pickPhotoSuccess and Luban compression to uploadImage.
 */
package com.galdetia.commonlib.widget.pickphoto

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.galdetia.commonlib.R
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.permissioin.RxPermissions
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.loading.LoadingDialog
import com.galdetia.commonlib.widget.toast.ToastUtil
import me.iwf.photopicker.PhotoPicker
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Serves as the click listener for the three buttons wired in onCreateView.
 */
class PickerPhotoDialogFragment : DialogFragment(),View.OnClickListener {
    var fileType: Int = 10
    lateinit var contentActivity: BaseActivity
    /**
     * Bit flags from the companion: a clip bit (MODE_CLIP or MODE_NO_CLIP) can be OR-ed with a
     * placement bit, e.g. MODE_NO_CLIP or MODE_BOTTOM = 0x06. The default MODE_CLIP means picked
     * photos are not uploaded.
     */
    var mode: Int = MODE_CLIP
    /**
     * UPLOAD_HEADER (1) sends the file to the header endpoint; any other value uses the general
     * upload URL.
     */
    var uploadType = UPLOAD_FILE


    /**
     * Created on first use inside uploadImage and not cancelable, so it stays up until the
     * upload's success or failure handler dismisses it.
     */
    val progressDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext(), "正在上传").setDialogCancelable(false)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.camera -> { // 拍照
                takePhoto()
            }
            R.id.album -> { // 选择相册
                selectAlbum()
            }
            R.id.cancel -> { // 取消
                dismiss()
            }
        }
    }


    /**
     * The window can only be resized once the dialog exists, so here the bottom variant is
     * stretched to full width with wrapped height and loses its default background.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if(mode and MODE_BOTTOM == MODE_BOTTOM){
            dialog?.window?.let {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setBackgroundDrawable(null)
            }
        }

    }

    /**
     * Arguments are read before super.onCreate so that mode is known when setStyle runs, and
     * setStyle must come before the dialog is created. The host must be a BaseActivity or the cast
     * throws. If arguments exist, both keys must hold Ints, as newInstant guarantees.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        contentActivity = activity as BaseActivity
        if (arguments != null) {
            mode = requireArguments().get(OPEN_MODE) as Int
            uploadType = requireArguments().get(UPLOAD_TYPE) as Int
        }
        super.onCreate(savedInstanceState)
        if(mode and MODE_BOTTOM == MODE_BOTTOM){
            setStyle(STYLE_NORMAL, R.style.BottomDialog)
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var layout = R.layout.dialog_picker_phone

        // Bottom mode drops the title bar and anchors the window to the bottom edge at full width.
        if(mode and MODE_BOTTOM == MODE_BOTTOM){
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window: Window? = dialog?.window
            val layoutParams: WindowManager.LayoutParams? = window?.attributes
            layoutParams?.gravity = Gravity.BOTTOM
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            window?.attributes = layoutParams

            layout = R.layout.dialog_picker_phone
        }
        else if(mode and MODE_CENTER == MODE_CENTER){
            layout = R.layout.dialog_picker_phone
        }

        val view: View = LayoutInflater.from(activity).inflate(layout,container)
        // All three buttons share this fragment as listener, and onClick routes by view id.
        view.findViewById<View>(R.id.camera).setOnClickListener(this)
        view.findViewById<View>(R.id.album).setOnClickListener(this)
        view.findViewById<View>(R.id.cancel).setOnClickListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // Runtime permission checks exist only from API 23; older versions grant the permission at
        // install, so the camera opens directly. A refusal shows a hint and closes the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                val rxPermissions = RxPermissions(requireActivity())
                rxPermissions.request(Manifest.permission.CAMERA).subscribe{
                    if (it) {
                        capturePhoto()
                    } else {
                        Toast.makeText(activity, "请到手机设置里给应用分配相机权限,否则无法使用手机拍照功能", Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                }

            } else {
                capturePhoto()
            }
        } else {
            capturePhoto()
        }
    }

    override fun dismiss() {
        // Also clears the dim flag from the host activity's window before the normal dismissal.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        super.dismiss()
    }

    /**
     * 相册选择
     */
    private fun selectAlbum() {
        // Same permission flow as takePhoto, but for reading storage; a refusal closes the dialog
        // with a hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                val rxPermissions = RxPermissions(requireActivity())

                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it) {
                                selectNewAlbum()
                            } else {
                                Toast.makeText(activity, "请到手机设置里给应用分配读写权限,否则应用无法正常使用", Toast.LENGTH_SHORT).show()
                                dismiss()
                            }
                        }
            } else {
                selectNewAlbum()
            }
        } else {
            selectNewAlbum()
        }
    }

    /**
     * Both pickers use request code 233, so onActivityResult handles them the same way. Only one
     * photo can be chosen, and the camera variant hides GIFs while the album variant shows them.
     */
    fun capturePhoto(){
        PhotoPicker.builder()
                .setPhotoCount(1)
                .isCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(false).start(requireContext(), this, 233)
    }

    fun selectNewAlbum(){
        PhotoPicker.builder()
                .setPhotoCount(1)
                .isCamera(false)
                .setShowGif(true)
                .setPreviewEnabled(false).start(requireContext(), this, 233)
    }

    /**
     * Must be set before an upload succeeds; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uploadCallBack: UploadCallBack

    fun setUploadCallBack(uploadCallBack: UploadCallBack) {
        this.uploadCallBack = uploadCallBack
    }

    /**
     * Stores the callback before showing the dialog under an empty tag, so the callback is ready
     * before any pick can finish.
     */
    fun showPickerWithUpload(fragmentManager: FragmentManager, uploadCallBack: UploadCallBack) {
        this.uploadCallBack = uploadCallBack
        show(fragmentManager,"")
    }

    /**
     * Luban leaves files under 100 KB alone and writes compressed output next to the source. The
     * filter keeps empty and GIF paths out of compression. The resulting file path is then
     * uploaded. On error the dialog closes with a toast, unless the fragment is already detached.
     */
    private fun uploadAftercompressPic(photo: String) {
        Luban.with(activity)
                .load(photo)
                .ignoreBy(100)
                .setTargetDir(File(photo).parent)
                .filter { path -> !TextUtils.isEmpty(path) && !(path.toLowerCase().endsWith(".gif")) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        Logger.e("Test", "uploadFile_before..." + file.path)
                        uploadImage(file.path)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        if(activity == null){
                            return
                        }
                        Toast.makeText(activity!!,"出错了，请重试",Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                }).launch()
    }

    /**
     * Shows the progress dialog, then uploads through the shared HttpProxy, bound to this
     * fragment's lifecycle. The response is parsed as JSON through the TypeReference type.
     */
    private fun uploadImage(filePath:String): Unit {
        progressDialog.show()
        HttpProxy.getProxy()?.let {
            val uploadUrl = if (uploadType==UPLOAD_HEADER) HttpUrl.URL_UPLOAD_HEADER else HttpUrl.URL_UPLOAD
            val callBack = object : ICallBack<JSONObject>() {
                override fun onSuccess(t: JSONObject?) {
                    progressDialog.dismiss()
                    dismiss()
                    // A null response yields an empty path, and escaped slashes are stripped, e.g.
                    // img\/a.jpg becomes img/a.jpg.
                    var result = t?.getString("filePath") ?: ""
                    if (TextUtils.isEmpty(result)) {
                        result = ""
                    } else if (result.contains("\\")) {
                        result = result.replace("\\","")
                    } else {
                        result.startsWith("http")
                    }
                    uploadCallBack.callback(result)
                    Logger.e("Test","service_upload_return...."+(t ?: ""))
                }

                // On failure both dialogs close and the server message is shown; the upload
                // callback is not called.
                override fun onFail(msg: String?) {
                    dismiss()
                    progressDialog.dismiss()
                    Toast.makeText(contentActivity,msg,Toast.LENGTH_SHORT).show()
                }

            }
            val typeReference = object : TypeReference<JSONObject>() {}.type
            it.uploadFile(uploadUrl,filePath,callBack,typeReference,lifecycle)
        }
    }


    companion object {
        val UPLOAD_FILE = 0

        /**
         * Packs mode and upload type into arguments so they survive fragment recreation; passing
         * null explicitly for uploadType throws at the !!.
         */
        fun newInstant(mode:Int,uploadType:Int? = UPLOAD_FILE): PickerPhotoDialogFragment {
            val instance = PickerPhotoDialogFragment()
            val arg = Bundle()
            arg.putInt(OPEN_MODE,mode)
            arg.putInt(UPLOAD_TYPE,uploadType!!)
            instance.arguments = arg
            return instance
        }

        /**
         * Clip bits 0x01 and 0x02 and placement bits 0x04 and 0x08 each use a separate bit, so
         * they can be OR-ed into one mode.
         */
        val MODE_CLIP = 0x01
        val MODE_NO_CLIP = 0x02
        val OPEN_MODE = "MODE"

        val MODE_BOTTOM = 0x04
        val MODE_CENTER = 0x08

        val UPLOAD_TYPE="upload_type"
        val UPLOAD_HEADER=1

        /**
         * Request code for a clip screen; a successful result with this code only closes the
         * dialog.
         */
        val REQUEST_CLIP_PHOTO = 520
    }

    /**
     * Any non-OK result, such as backing out of the picker, closes the dialog. For code 233 the
     * selected paths come from the PhotoPicker extra. An empty list only shows a toast and leaves
     * the dialog open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 233) {
                val photos: ArrayList<String>? = data!!.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                Logger.e("Test","phots...."+photos)
                if (photos != null && photos.size > 0) {
                    pickPhotoSuccess(photos)
                } else {
                    ToastUtil.showText("图片不存在!")
                }
            } else if (requestCode == REQUEST_CLIP_PHOTO) {
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    /**
     * Only the first path is used. With the clip bit set nothing is uploaded here; any mode
     * without that bit compresses and uploads the photo.
     */
    private fun pickPhotoSuccess(photos: ArrayList<String>) {
        if (mode and MODE_CLIP == MODE_CLIP) {
            // nothing is uploaded in clip mode
        } else if (mode and MODE_NO_CLIP == MODE_CLIP) {
            uploadAftercompressPic(photos[0])
        }else{
            uploadAftercompressPic(photos[0])
        }
    }

    /**
     * Receives the uploaded file's server path, or an empty string when the response had none.
     */
    interface UploadCallBack{
        fun callback(filePath: String)
    }


}
