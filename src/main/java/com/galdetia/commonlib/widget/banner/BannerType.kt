/*
 * Kinds of slide a BannerBean can be tagged with.
 */
package com.galdetia.commonlib.widget.banner

enum class BannerType{
    BANNER_TEST,
    BANNER_FORM,
    BANNER_ZHONG,
    BANNER_YE
}
