/*
 * Callbacks the consent dialog fires for refusing, accepting or opening documents.
 */
package com.galdetia.dracarys_android.ui.splash

interface IPrivacyAgreement {
    fun refuse()
    fun confirm()
    fun toAgreement()
    fun toPrivacy()
    fun toPermission()
}
