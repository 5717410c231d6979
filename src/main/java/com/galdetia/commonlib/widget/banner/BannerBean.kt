/*
 * One banner slide: a type plus an optional resource id or url.
 */
package com.galdetia.commonlib.widget.banner

data class BannerBean(
    var type: BannerType,
    var resId: Int? = null,
    var url: String? = null
)
