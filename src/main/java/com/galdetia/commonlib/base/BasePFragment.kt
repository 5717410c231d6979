/*
 * Fragment counterpart of the presenter base activity. The presenter class comes from the first
 * type argument of the fragment's direct generic superclass. It is created through its no-arg
 * constructor and given this fragment as its view, while the loading dialog and toast helpers run
 * on the host context.
 */
package com.galdetia.commonlib.base

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.galdetia.commonlib.widget.loading.LoadingDialog
import java.lang.reflect.ParameterizedType

/*
 * 基础BaseFragment V层
 * */
abstract class BasePFragment<P : BasePresenter<V>,V : IBaseView> : BaseFragment(),IBaseView {


    @JvmField
    var presenter: P? = null
    fun getPresenter(): P? = presenter
    var progressDialog: LoadingDialog? = null


    override fun initPresenter() {
        presenter = createPresenter().apply {
            // Skipped when creation returned null, leaving presenter null.
            this?.attachView(this@BasePFragment as V)
        }
    }

    private fun createPresenter(): P? {
        val type = (javaClass.genericSuperclass as ParameterizedType)
        val tClass = type.actualTypeArguments[0] as Class<BasePresenter<*>>
        presenter = PresenterFactory.creatPresenter<BasePresenter<*>>(tClass) as P?
        return presenter
    }

    override fun getLifeCycycle(): Lifecycle {
        return lifecycle
    }


    private class PresenterFactory {
        companion object {
            fun <T : BasePresenter<*>> creatPresenter(tClass: Class<T>): T? {
                try {
                    return tClass.newInstance()
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                return null
            }
        }
    }

    override fun showLoading(msg: String?) {
        if (null == progressDialog) {
            // requireContext throws if the fragment is not attached, so this and showMessage need
            // an attached fragment.
            progressDialog = LoadingDialog(requireContext(), msg)
            progressDialog!!.setCancelable(false)
        }
        progressDialog?.setTipMsg(msg)
        // Repeat calls while showing only update the text and never stack a second dialog.
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    override fun hideLoading() {
        if (null != progressDialog && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun showMessage(msg: String?) {
        Toast.makeText(requireContext(), msg ?: "", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, the presenter's view() returns null, so late callbacks can't reach the
        // destroyed fragment.
        presenter?.deAttachView()
    }
}
