/*
 * Collects the new user's profile after registration. initView asks the presenter for city data,
 * class lists and the item rows, and getItem later fills the adapter with those rows. Tapping a
 * row whose field is "city_cn" or "grade_name" opens a picker built from presenter lists and
 * writes the choice back into that row. Submit hands the rows to the presenter, and submitSuccess
 * opens MainActivity and leaves the login flow.
 */
package com.galdetia.dracarys_android.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.UserInfoItemBean
import com.galdetia.dracarys_android.ui.mine.userInfo.UserInfoAdapter

class WritePersonInfoFragment : BasePFragment<LoginPresenter, ContractView.ILogin>(),
    ContractView.WritePersonInfoView {

    /**
     * Assigned in initView; bindListener dereferences it, so it must be assigned there first.
     */
    lateinit var adapter: UserInfoAdapter
    override fun getLayoutId(): Int = R.layout.fragment_write_person_info

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("填写个人信息")
        adapter = UserInfoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_person).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_person).adapter = adapter
        // These three requests are asynchronous from the fragment's view; the rows arrive later
        // through getItem.
        presenter?.getCity()
        presenter?.getRollsClasses()
        presenter?.loadInfoItem()



    }

    override fun bindListener() {
        adapter.setListener{ position, bean ->
            SystemUi.hideKeyBoard(requireActivity().window.decorView)
            when(bean.field){
                "city_cn" -> {
                    // 城市
                    presenter?.cityList?.let {
                        // Commas are removed from merger_name, so "a,b" is shown as "ab".
                        PickViewManager.showView2(requireContext(), "请选择城市",
                            presenter?.provinceStrList!!, presenter?.cityStrList,
                            clickListenner = { provinceIndex, cityIndex, _ ->
                                    presenter?.cityList?.get(provinceIndex)
                                        ?.child
                                        ?.get(cityIndex)
                                        ?.merger_name
                                        ?.let { str-> bean.value = str.replace(",", "")
                                        // Redraws only the tapped row. It runs only when the
                                        // picked city has a merger_name, while selCity below is
                                        // set either way. For example, provinceIndex 2 and
                                        // cityIndex 0 pick the first child of the third province.
                                        adapter.notifyItemChanged(position)}

                                presenter?.selCity = presenter?.cityList?.get(provinceIndex)?.child?.get(cityIndex)
                          }
                            )
                    }
                }
                "grade_name" -> {
                    // 班级
                    PickViewManager.showView(requireContext(), "请选择班级",
                        presenter?.classStrList,
                        clickListenner = { index, _, _ ->
                            bean.value = presenter?.classStrList?.get(index)?: ""
                            adapter.notifyItemChanged(position)
                        }
                        )
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Sends the adapter's current rows, including values the pickers wrote, cast to
            // ArrayList.
            presenter?.submitInfo(adapter.dataList as ArrayList<UserInfoItemBean>)
        }
    }

    /**
     * Replaces every row with the list produced for loadInfoItem.
     */
    override fun getItem(list: ArrayList<UserInfoItemBean>) {
        adapter.replaceAllData(list)
    }

    /**
     * The cast requires this fragment to be hosted by LoginActivity; exitPager(false) is called
     * after MainActivity is started.
     */
    override fun submitSuccess() {
        // 跳转主页
        startActivity(Intent(requireContext(), MainActivity::class.java))
        (requireActivity() as LoginActivity).exitPager(false)
    }
}
