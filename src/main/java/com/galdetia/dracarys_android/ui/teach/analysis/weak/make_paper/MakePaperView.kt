/*
 * Contract for the paper-making screen's view, adding nothing to IBaseView.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper

import com.galdetia.commonlib.base.IBaseView

public interface MakePaperView:IBaseView{

}
