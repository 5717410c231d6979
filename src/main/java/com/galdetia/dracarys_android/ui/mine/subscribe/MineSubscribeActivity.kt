/*
 * Lists the user's subscriptions. A tap in the adapter sends a toggle request, and each success
 * reloads the whole list from the server.
 */
package com.galdetia.dracarys_android.ui.mine.subscribe

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.SubscribeBean

class MineSubscribeActivity : BasePActivity<SubscribePresenter, SubscribeView>(), SubscribeView {

    var adapter = SubscribeAdapter()

    override fun getLayoutID() = R.layout.activity_mine_subscribe

    override fun initView(savedInstanceState: Bundle?) {

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.adapter = adapter
        presenter?.getSubscribeList()
    }

    override fun bindListener() {
        // Only the bean's be_subscribe value is sent, and the row position is not passed on.
        adapter.setSubscribeListener { pos, bean ->
            presenter?.subscribeForum(bean.be_subscribe)
        }
    }

    override fun getSubscribeList(list: ArrayList<SubscribeBean>) {
        adapter.replaceAllData(list)
    }

    override fun subscribeSuccess(isSubscribe: Boolean) {
        // The list is fetched again whatever the flag is, so the rows follow the server's state.
        presenter?.getSubscribeList()
    }
}
