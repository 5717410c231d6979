/*
 * Builds the list of profile menu rows and publishes it through a LiveData that the fragment
 * observes and feeds to its adapter.
 */
package com.galdetia.dracarys_android.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.bean.MineItemBean
import com.galdetia.dracarys_android.bean.MineItemType

class MineViewModel : ViewModel() {

    private var itemData : MutableLiveData<ArrayList<MineItemBean>>? = null

    /**
     * Creates the LiveData on the first call and returns that same instance afterwards, so
     * observers and loadItemData share one holder no matter which runs first.
     */
    fun getItemData(): MutableLiveData<ArrayList<MineItemBean>> {
        if (itemData == null){
            itemData = MutableLiveData()
        }
        return itemData!!
    }

    /**
     * Whether the bind-account row appears depends on the login way saved in IoUtils. A STUDENT
     * login yields six rows. Any other type, or nothing stored (null), yields seven, with
     * bind-account second.
     */
    fun loadItemData() {
        val loginWayItemBean = IoUtils.instance.getParcelable(IoUtils.KEY_LOGIN_WAY, LoginWayItemBean::class.java)
        val list = ArrayList<MineItemBean>()
        list.add(MineItemBean(R.drawable.ic_mine_order, "我的订单", MineItemType.ITEM_ORDER))
        if (loginWayItemBean?.loginType != LoginWayType.STUDENT) {
            list.add(MineItemBean(R.drawable.ic_mine_order, "绑定账号", MineItemType.ITEM_BIND_ACCOUNT))
        }
        list.add(MineItemBean(R.drawable.ic_mine_comment, "我的评价", MineItemType.ITEM_COMMENTS))
        list.add(MineItemBean(R.drawable.ic_mine_comment, "我的收藏", MineItemType.ITEM_COLLECTIONS))
        list.add(MineItemBean(R.drawable.ic_mine_comment, "我的关注", MineItemType.ITEM_SUBSCRIBE))
        list.add(MineItemBean(R.drawable.ic_customer2, "联系客服", MineItemType.ITEM_CUSTOMER_SERVICE))
        list.add(MineItemBean(R.drawable.ic_setting, "设置", MineItemType.ITEM_SETTING))
        // Publishes a fresh list each time instead of changing the old one. setValue requires the
        // main thread, so this method must be called from it.
        getItemData().value = list
    }


}
