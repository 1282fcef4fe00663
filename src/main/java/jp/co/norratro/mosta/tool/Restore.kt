/*
 * Saves a shop's identifiers, staff flags, point selection and account pair, plus the shared
 * session id, into a Bundle and reads them back. It also copies the same shop fields from one
 * ShopModel onto another. save and load use the same string keys in matching pairs, and load
 * writes the session id to Device.device rather than to the shop. isRestore copies neither the
 * session id nor the account data.
 */
package jp.co.norratro.mosta.tool

import android.os.Bundle
import jp.co.norratro.mosta.view.model.ShopModel

class Restore {

    companion object {

        /**
         * Each key here must match the key read in load. If a key is renamed on only one side,
         * that field comes back at its default after restore.
         */
        fun Bundle.save(shop: ShopModel) {
            "DGST-Session-Id".apply {
                this@save.putString(this, Device.device.sessionId)
            }
            "id".apply {
                this@save.putString(this, shop.id)
            }
            "notice_id".apply {
                this@save.putString(this, shop.noticeDetail.noticeId)
            }
            "code".apply {
                this@save.putString(this, shop.shopCode)
            }
            "user_role".apply {
                // The key names differ from the field names, so the pairing here and in load has
                // to be kept in step by hand.
                this@save.putBoolean(this, shop.staff.managerMenuUseFlag)
            }
            "role_push".apply {
                this@save.putBoolean(this, shop.staff.pushMenuUseFlag)
            }
            "plus_point_flag".apply {
                this@save.putBoolean(this, shop.staff.pointManager.plusPointLayoutFlag)
            }
            "posi".apply {
                this@save.putString(this, shop.staff.pointManager.benefitNumber)
            }
            "text".apply {
                this@save.putString(this, shop.staff.pointManager.benefitName)
            }
            "select_point".apply {
                this@save.putString(this, shop.staff.pointManager.point)
            }
            "mail".apply {
                this@save.putString(this, shop.userAccountData.first)
            }
            "password".apply {
                this@save.putString(this, shop.userAccountData.second)
            }
        }

        fun Bundle.load(shop: ShopModel) {
            // getString with a default returns that default both when the key is missing and when
            // a null was stored, so restored strings are never null.
            val sessionId = "DGST-Session-Id".run {
                this@load.getString(this, "")
            }
            Device.device.sessionId = sessionId
            val shopId = "id".run {
                this@load.getString(this, "")
            }
            shop.id = shopId
            val noticeId = "notice_id".run {
                this@load.getString(this, "")
            }
            shop.noticeDetail.noticeId = noticeId
            val shopCode = "code".run {
                this@load.getString(this, "")
            }
            shop.shopCode = shopCode
            // Booleans that were never saved come back as false.
            shop.staff.managerMenuUseFlag = "user_role".run {
                this@load.getBoolean(this, false)
            }
            shop.staff.pushMenuUseFlag = "role_push".run {
                this@load.getBoolean(this, false)
            }
            shop.staff.pointManager.plusPointLayoutFlag = "plus_point_flag".run {
                this@load.getBoolean(this, false)
            }
            shop.staff.pointManager.benefitNumber = "posi".run {
                this@load.getString(this, "")
            }
            shop.staff.pointManager.benefitName = "text".run {
                this@load.getString(this, "")
            }
            shop.staff.pointManager.point = "select_point".run {
                this@load.getString(this, "")
            }
            // The account pair is rebuilt from the two strings saved separately under "mail" and
            // "password".
            shop.userAccountData = run {
                val first = "mail".run {
                    this@load.getString(this, "")
                }
                val second = "password".run {
                    this@load.getString(this, "")
                }
                Pair(first = first, second = second)
            }
        }

        /**
         * Overwrites the receiver with the argument's shop fields only when restoreFlag is true;
         * otherwise the receiver is left untouched. Either way the receiver is returned, so the
         * call can be chained.
         */
        fun ShopModel.isRestore(shop: ShopModel, restoreFlag: Boolean): ShopModel {
            if (restoreFlag) {
                this.id = shop.id
                this.noticeDetail.noticeId = shop.noticeDetail.noticeId
                this.shopCode = shop.shopCode
                this.staff.managerMenuUseFlag = shop.staff.managerMenuUseFlag
                this.staff.pushMenuUseFlag = shop.staff.pushMenuUseFlag
                this.staff.pointManager.plusPointLayoutFlag = shop.staff.pointManager.plusPointLayoutFlag
                this.staff.pointManager.benefitNumber = shop.staff.pointManager.benefitNumber
                this.staff.pointManager.benefitName = shop.staff.pointManager.benefitName
                this.staff.pointManager.point = shop.staff.pointManager.point
            }
            return this
        }
    }
}
