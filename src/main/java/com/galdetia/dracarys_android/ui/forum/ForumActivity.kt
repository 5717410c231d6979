/*
 * Forum home. initView sets the title and asks the presenter for categories. The result builds one
 * ForumListFragment per forum_category_id and binds them to the pager and tab strip. The search
 * and post buttons open other screens.
 */
package com.galdetia.dracarys_android.ui.forum

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumCategoryBean
import com.galdetia.dracarys_android.ui.forum.post.PostForumActivity
import com.galdetia.dracarys_android.ui.forum.search.ForumSearchActivity
import kotlinx.android.synthetic.main.activity_forum.*

/**
 * 论坛: one ForumListFragment tab per category; search and posting open their own screens.
 */
class ForumActivity : BasePActivity<ForumPresenter, ForumContract.IForum>(), ForumContract.ForumView {

    override fun getLayoutID() = R.layout.activity_forum

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("论坛")
        presenter?.loadForumCategory()
    }

    override fun bindListener() {
        tv_search.setOnClickListener { startActivity(Intent(this, ForumSearchActivity::class.java)) }
        tv_post.setOnClickListener { PostForumActivity.toPostForumActivity(this) }
    }

    // Builds a fresh fragment list on every call, and the new adapter replaces any earlier one.
    override fun getForumCatogryList(strList: ArrayList<String>, list: ArrayList<ForumCategoryBean>) {
        val fragments = ArrayList<Fragment>()
        // A null category id becomes 0.
        list.forEach { fragments.add(ForumListFragment.newInstance(it.forum_category_id ?: 0)) }
        // The fragments and list stay in the same order, one page per category.
        vp.adapter = ForumFragmentAdapter(fragments, list, supportFragmentManager)
        tabLayout.setViewPager(vp)
    }
}
