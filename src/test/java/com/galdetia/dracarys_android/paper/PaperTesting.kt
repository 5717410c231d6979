package com.galdetia.dracarys_android.paper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galdetia.dracarys_android.AppTesting.await
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.widget.AnswerNumView
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.google.gson.Gson
import org.robolectric.shadows.ShadowDialog

/** Helpers of the paper tests: rows, pickers, pages, tip dialogs and answer-card marks. */
object PaperTesting {
    /** The row at [index] of a list, once bound. */
    fun row(list: RecyclerView, index: Int): View {
        if (list.findViewHolderForAdapterPosition(index) == null) list.scrollToPosition(index)
        await("row $index") { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Each row's first text of the view [id]. */
    fun column(list: RecyclerView, id: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    private fun <T : View> find(v: View, type: Class<T>, text: String? = null): T? {
        if (type.isInstance(v) && (text == null || (v as TextView).text.toString() == text)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type, text)?.let { return it }
        return null
    }

    /** Chooses entry [index] on the picker that is showing and confirms it. */
    fun pick(index: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        find(root, NumberPicker::class.java)!!.value = index
        find(root, TextView::class.java, "确定")!!.performClick()
    }

    /** The entries of the picker that is showing. */
    fun choices(): List<String> =
        find(ShadowDialog.getLatestDialog().window!!.decorView, NumberPicker::class.java)!!.displayedValues.toList()

    /** Shows page [index] of a ViewPager2 and returns its fragment once it has a view. */
    fun page(activity: FragmentActivity, pager: ViewPager2, index: Int, fm: androidx.fragment.app.FragmentManager = activity.supportFragmentManager): Fragment {
        pager.setCurrentItem(index, false)
        await("page $index") { fm.findFragmentByTag("f$index")?.view?.isShown == true }
        return fm.findFragmentByTag("f$index")!!
    }

    /** The tip dialog that is showing. */
    fun tips(activity: FragmentActivity): CommonTipsDialog {
        await("the tips") { activity.supportFragmentManager.fragments.any { it is CommonTipsDialog && it.view != null } }
        return activity.supportFragmentManager.fragments.last { it is CommonTipsDialog } as CommonTipsDialog
    }

    /** The answer card's marks: the AnswerNumView mode of each number (1 blank, 2 chosen, 3 photo, 4 right, 5 wrong, 6 partial). */
    fun marks(card: Activity): List<Int> {
        val list = card.findViewById<RecyclerView>(R.id.rv_answer)
        val mode = AnswerNumView::class.java.getDeclaredField("mode").apply { isAccessible = true }
        return (0 until list.adapter!!.itemCount).map { mode.getInt(row(list, it).findViewById(R.id.tv_answer)) }
    }

    fun question(json: String): QuestionData = Gson().fromJson(json, QuestionData::class.java)
}
