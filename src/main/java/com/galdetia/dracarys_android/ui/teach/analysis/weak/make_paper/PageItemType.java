/*
 * Lists the five kinds of form field a page item can take.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper;

/**
 * Filename: PageItemType
 * Description:页面项 输入框、文本框、单选
 */
public enum PageItemType {
    INPUT,
    SELECT,
    TIME_SELECT,
    SINGLE_SELECT,
    DATE_SELECT;
}
