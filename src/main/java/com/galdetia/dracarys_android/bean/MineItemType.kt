/*
 * Eight constants with no fields; their ordinals run from 0 to 7 in declaration order.
 */
package com.galdetia.dracarys_android.bean

enum class MineItemType {
    ITEM_ORDER,
    ITEM_BIND_ACCOUNT,
    ITEM_COMMENTS,
    ITEM_RESOURCE,
    ITEM_CUSTOMER_SERVICE,
    ITEM_SETTING,
    ITEM_COLLECTIONS,
    ITEM_SUBSCRIBE
}
