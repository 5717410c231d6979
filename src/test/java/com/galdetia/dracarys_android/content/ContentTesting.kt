package com.galdetia.dracarys_android.content

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.google.gson.JsonObject

/** Helpers of the home and content tests: sign in with a role, a list's row, the server's rows. */
object ContentTesting {
    fun signInAs(mobile: String, type: Int, way: LoginWayType) {
        AppTesting.useStubServer()
        IoUtils.getInstance().setBoolean("key_is_first_install", false)
        AppTesting.signIn(mobile, type = type)
        IoUtils.getInstance().setParcelable("key_login_way", LoginWayItemBean(way, 0))
    }

    /** The row's view once the list has scrolled to it and laid it out. */
    fun RecyclerView.row(i: Int): View {
        if (findViewHolderForAdapterPosition(i) == null) scrollToPosition(i)
        AppTesting.await("row $i") { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The stub server's rows of a list whose field has the value. */
    fun rows(list: String, field: String, value: Int): List<JsonObject> =
        AppTesting.server.state().list(list).map { it.asJsonObject }.filter { it.get(field).asInt == value }
}
