/*
 * Hosts three diagnosis tabs chosen through a radio group. Each tab's fragment stays alive, and
 * tabs are switched by hide and show rather than replace. initView clears restored fragments and
 * creates fresh instances. The group's listener reads those lateinit fields, so they must be set
 * before any button is checked. changTab records the visible fragment and adds each fragment to
 * the container only the first time it is selected.
 */
package com.galdetia.dracarys_android.ui.teach.analysis

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.StuStatisticFragment
import com.galdetia.dracarys_android.ui.teach.analysis.stu_info.StuInfoFragment
import com.galdetia.dracarys_android.ui.teach.analysis.weak.StuWeakAnalysisFragment

/**
 * Description: 教学诊断
 */
class TeachAnalysisActivity : BaseActivity() {
    private lateinit var weakFragment: StuWeakAnalysisFragment
    private lateinit var stuInfoFragment: StuInfoFragment
    private lateinit var statisticFragment: StuStatisticFragment

    override fun getLayoutID(): Int {
        return R.layout.activity_teach_analysis
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Tabs restored after a recreate are let go, and the ones made here take their place.
        supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
        weakFragment = StuWeakAnalysisFragment()
        stuInfoFragment = StuInfoFragment()
        statisticFragment = StuStatisticFragment()
    }


    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<RadioGroup>(R.id.rg_title).setOnCheckedChangeListener { group, checkedId ->
            for (i in 0 until group.childCount) {
                // Every child of rg_title is cast to RadioButton, so the group must contain only
                // radio buttons.
                val rbtn = group.getChildAt(i) as RadioButton
                if (checkedId == rbtn.id) {
                    // The checked button gets 18sp bold text with the indicator drawn beneath it.
                    // Every other button goes back to 15sp normal text with no drawable.
                    rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    rbtn.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    //指示器图片间距
                    rbtn.compoundDrawablePadding = -16
                    rbtn.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.mipmap.icon_indicator
                    )
                } else {
                    rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    rbtn.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    rbtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
            // Any id other than the first two, including the statistic button, maps to the
            // statistic tab.
            val currentFragment = when (checkedId) {
                R.id.rb_weak -> weakFragment
                R.id.rb_stu_info -> stuInfoFragment
                else -> statisticFragment
            }
            changTab(currentFragment)
        }
        // Checking this button fires the listener set just above, so the weak-analysis tab is
        // styled and shown when the screen opens.
        findViewById<RadioButton>(R.id.rb_weak).isChecked = true
    }

    private var currentFragment: Fragment? = null

    @Synchronized
    private fun changTab(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            // The isAdded check stops the same instance from being added to the FragmentManager a
            // second time.
            if (!fragment.isAdded) {
                add(R.id.fl_container, fragment)
            }
            // commitAllowingStateLoss lets a tab switch made after state is saved go through
            // without throwing, though that change may not survive a restore.
            show(fragment).commitAllowingStateLoss()
            // This is recorded so the next switch hides this fragment. Reselecting the same tab
            // hides and shows it within one transaction.
            currentFragment = fragment
        }
    }
}
