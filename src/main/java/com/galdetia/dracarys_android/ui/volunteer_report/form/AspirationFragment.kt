/*
 * Runs a two-list form step whose state lives in a view model shared by the whole activity. Each
 * list is filled from the view model's LiveData, and the one SELECT row opens a province picker
 * built on the view model's city list. Submit joins both lists and hands them to the view model
 * for checking. When the check passes, a confirm dialog shows the rows and then submits the
 * checked data. The order number that comes back moves the step state forward.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.FormItemBean
import com.galdetia.dracarys_android.bean.ItemType

/**
 * 意愿登记
 */
class AspirationFragment: BaseFragment(){

    override fun getLayoutId() = R.layout.fragment_form

    /**
     * Because it is scoped to the activity, the form's data outlives this fragment's view and is
     * shared with other fragments of the same activity.
     */
    val vm:AspirationFormViewModel by activityViewModels()

    var infoAdapter = ItemAdapter()
    var infoOtherAdapter = ItemAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.rv_info).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = infoAdapter
        }
        view!!.findViewById<RecyclerView>(R.id.rv_info_other).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = infoOtherAdapter
        }
        // This loads the city list that the picker below reads from.
        vm?.getCity(lifecycle)
        // The rows already filled in stay when the view is made again, as after a rotation.
        if (vm.infoItemData.value == null) vm?.loadInfoItem()
    }

    override fun bindListener() {
        view!!.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Rows are checked in on-screen order, with the info rows first and then the other
            // rows.
            val list = ArrayList<FormItemBean>()
            list.addAll(infoAdapter.dataList)
            list.addAll(infoOtherAdapter.dataList)
            vm?.checkCanSubmitInfo(list)
        }
        infoAdapter.listener = {
                position, itemBean ->
            when(itemBean.type){
                ItemType.SELECT ->{
                    SystemUi.hideKeyBoard(getRootView()!!)
                    PickViewManager.showView(requireContext(), "请选择省份", vm?.cityStrList) { opt1, opt2, opt3 ->
                        infoAdapter.dataList[0]?.let {
                            it.desc = vm?.cityList?.get(opt1)?.name?:""
                            it.value = vm?.cityList?.get(opt1)?.city_id?:-1
                        }
                        infoAdapter.notifyItemChanged(0)
                    }
                }
                else -> {}
            }
        }
        vm?.canSubmitData?.observe(viewLifecycleOwner, Observer {
            it?.run {
                if(isNotEmpty()){
                    // An empty map is ignored. Otherwise the map must carry a Boolean under
                    // "canSubmit" and, when that is true, the data map under "data".
                    if(get("canSubmit") as Boolean){
                        val data = get("data") as HashMap<String, Any>
                        val list = ArrayList<FormItemBean>()
                        list.addAll(infoAdapter.dataList)
                        list.addAll(infoOtherAdapter.dataList)
                        AspirationConfirmDialog(list){
                            Logger.e("Test", "result...."+infoAdapter.dataList+"  "+infoOtherAdapter.dataList)
                            vm?.submitInfo(data, lifecycle)
                        }.show(childFragmentManager, "")
                    }
                }
            }
        })
        vm?.orderNoData?.observe(viewLifecycleOwner, Observer {
                it?.apply {
                    // The returned order number moves the form on to step 1.
                    vm?.changeStepState(1, get("oid_no"))
                }
        })

        vm?.infoItemData?.observe(viewLifecycleOwner, Observer {
            it?.apply {
                infoAdapter.replaceAllData(it)
            }
        })
        vm?.infoOtherItemData?.observe(viewLifecycleOwner, Observer {
            it?.apply {
                infoOtherAdapter.replaceAllData(it)
            }
        })
    }
}
