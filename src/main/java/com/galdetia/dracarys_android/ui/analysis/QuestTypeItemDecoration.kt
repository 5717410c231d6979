package com.galdetia.dracarys_android.ui.analysis

import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration

/**
 * Gaps of the two-column question type list under the histogram.
 */
class QuestTypeItemDecoration : GridSpaceItemDecoration(10f, 15f)
