/*
 * Hosts the teacher's correction screen, where a radio-button title bar picks one of three
 * fragments and only that one is shown in a shared container. initView drops any restored
 * fragments and makes fresh ones. bindListener wires the tabs and then checks the first one, and
 * changTab swaps the visible fragment. Fragments are hidden, not removed, so each keeps its state
 * between switches.
 */
package com.galdetia.dracarys_android.ui.teach.correct

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.teach.correct.correct_list.TeachCorrectListFragment
import com.galdetia.dracarys_android.ui.teach.correct.mine_correct.MineCorrectFragment
import com.galdetia.dracarys_android.ui.teach.correct.paper_correct.TeachCorrectPaperFragment

/**
 * 老师批改界面
 */
class TeachCorrectPaperActivity : BaseActivity() {
    private lateinit var mineCorrectFragment: MineCorrectFragment
    private lateinit var teachCorrectPaperFragment: TeachCorrectPaperFragment
    private lateinit var teachCorrectListFragment: TeachCorrectListFragment

    override fun getLayoutID(): Int = R.layout.activity_teach_correct_paper
    override fun initView(savedInstanceState: Bundle?) {
        // Tabs restored after a recreate are let go, and the ones made here take their place.
        supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
        teachCorrectPaperFragment = TeachCorrectPaperFragment()

        mineCorrectFragment = MineCorrectFragment()

        teachCorrectListFragment = TeachCorrectListFragment()
    }
    override fun bindListener() {
        // 返回键
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // On each change every button in the group is restyled: the checked one gets 18sp bold
        // text with the indicator drawn below it, pulled 16px closer by the negative padding,
        // while all others go back to 15sp normal text with no drawable.
        findViewById<RadioGroup>(R.id.rg_title).setOnCheckedChangeListener { radioGroup, checkId ->
            for (i in 0 until radioGroup.childCount){
                val radioButton = radioGroup.getChildAt(i) as RadioButton
                if (checkId == radioButton.id){
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    radioButton.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    radioButton.compoundDrawablePadding = -16
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.mipmap.icon_indicator
                    )
                }else{
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    radioButton.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    radioButton.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            }
            // Any id other than the first two tabs falls through to the correction list fragment.
            changTab(when (checkId) {
                R.id.rb_correct_paper -> teachCorrectPaperFragment
                R.id.rb_mine_correct -> mineCorrectFragment
                else -> teachCorrectListFragment
            })
        }
        // Checking this after the listener is set fires it, so the paper fragment is styled and
        // shown on first open.
        findViewById<RadioButton>(R.id.rb_correct_paper).isChecked = true
    }

    private var currentFragment: Fragment? = null
    /**
     * 切换tab
     * @param fragment Fragment
     */
    @Synchronized
    private fun changTab(fragment: Fragment) {
        // One transaction hides the old fragment, adds the new one on first use and shows it.
        // Picking the current tab again hides and shows the same fragment, so it stays visible.
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            fragmentTransaction.hide(it)
        }

        if (!fragment.isAdded){
            fragmentTransaction.add(R.id.fl_container, fragment)
        }
        // This commit still runs after the activity has saved its state, though such a switch may
        // be missing after a restore.
        fragmentTransaction.show(fragment).commitAllowingStateLoss()
        currentFragment = fragment
    }
}
