package com.galdetia.dracarys_android.teach

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.AppTesting
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper.DoCorrectPaperActivity
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Support for the teacher screens' tests: the bound teacher signed in, list rows, pickers and drop-downs. */
object TeachTesting {

    /** Signs in the seeded teacher (bound to its teaching-platform account 301) as the login screen does. */
    fun signInTeacher() {
        AppTesting.useStubServer()
        AppTesting.signIn("13800000003", type = 2)
        IoUtils.getInstance().setParcelable("key_login_way", LoginWayItemBean(LoginWayType.TEACHER, 0))
    }

    /** A record of the stub server's state. */
    fun record(list: String, field: String, value: Any): JsonObject = AppTesting.server.state().find(list, field, value)

    /** The fragment of the type, once its view is made. */
    inline fun <reified T : Fragment> FragmentManager.shown(): T {
        await(T::class.java.simpleName) { fragments.any { it is T && it.view != null } }
        return fragments.first { it is T } as T
    }

    /** The item view at a position, scrolled into view (valid until the next scroll), or null once the list is shorter. */
    private fun RecyclerView.rowOrNull(position: Int): View? {
        scrollToPosition(position)
        await("row $position") { position >= (adapter?.itemCount ?: 0) || findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)?.itemView
    }

    fun RecyclerView.row(position: Int): View = rowOrNull(position)!!

    /** Something read from every row, in order. */
    fun <T> RecyclerView.eachRow(read: (View) -> T): List<T> {
        val out = ArrayList<T>()
        while (true) out.add(read(rowOrNull(out.size) ?: return out))
    }

    /** The first row showing the text, once the list has one. */
    fun RecyclerView.rowWith(text: String): View {
        var at = -1
        await("a row showing $text") {
            at = eachRow { text in AppTesting.texts(it) }.indexOf(true)
            at >= 0
        }
        return row(at)
    }

    /** The view of a question page of the marking screen, once it is made. */
    fun pageOf(activity: DoCorrectPaperActivity, i: Int): View {
        await("question ${i + 1}") { activity.fragmentList.size > i && activity.fragmentList[i].view != null }
        return activity.fragmentList[i].requireView()
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The content of an ItemDisplayView row. */
    fun View.content(id: Int): String = findViewById<View>(id).findViewById<TextView>(R.id.tv_content).text.toString()

    /** The shown wheels of the latest picker. */
    fun wheels(): List<NumberPicker> {
        val out = ArrayList<NumberPicker>()
        fun walk(v: View) {
            if (v is NumberPicker) { if (v.visibility == View.VISIBLE) out.add(v); return }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return out
    }

    /** Turns the latest picker's shown wheels to the values, in order, and confirms. */
    fun pick(vararg values: Int) {
        wheels().zip(values.toList()).forEach { (wheel, value) -> wheel.value = value }
        fun submit(v: View): View? = if (v is TextView && v.text.toString() == "确定") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { submit(g.getChildAt(it)) } }
        submit(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    }

    /** Taps the item at a position of the latest drop-down (PaperItemWindow). */
    fun dropDown(position: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<RecyclerView>(R.id.rv_item).row(position).performClick()
    }
}
