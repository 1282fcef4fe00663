package jp.co.norratro.mosta.tool

import android.os.Bundle
import jp.co.norratro.mosta.view.model.ShopModel

class Restore {

    companion object {

        /**
         * Keys written here must match the ones read in load, or the value comes back as the
         * default.
         */
        fun Bundle.save(shop: ShopModel) {
            "DGST-Session-Id".apply {
                // The session id is stored with the shop state, and load writes it back to the
                // shared Device.
                val value = Device.device.sessionId
                this@save.putString(this, value)
            }
            "id".apply {
                val value = shop.id
                this@save.putString(this, value)
            }
            "notice_id".apply {
                val value = shop.noticeDetail.noticeId
                this@save.putString(this, value)
            }
            "code".apply {
                val value = shop.shopCode
                this@save.putString(this, value)
            }
            val isManager = shop.staff.managerMenuUseFlag
            "user_role".apply {
                this@save.putBoolean(this, isManager)
            }
            val isPush = shop.staff.pushMenuUseFlag
            "role_push".apply {
                this@save.putBoolean(this, isPush)
            }
            val plusPointFlag = shop.staff.pointManager.plusPointLayoutFlag
            "plus_point_flag".apply {
                this@save.putBoolean(this, plusPointFlag)
            }
            "posi".apply {
                val value = shop.staff.pointManager.benefitNumber
                this@save.putString(this, value)
            }
            "text".apply {
                val value = shop.staff.pointManager.benefitName
                this@save.putString(this, value)
            }
            "select_point".apply {
                val value = shop.staff.pointManager.point
                this@save.putString(this, value)
            }
            "mail".apply {
                val value = shop.userAccountData.first
                this@save.putString(this, value)
            }
            "password".apply {
                val value = shop.userAccountData.second
                this@save.putString(this, value)
            }
        }

        /**
         * A missing string key comes back as "" and a missing flag as false, so a bundle that
         * never went through save yields an empty shop.
         */
        fun Bundle.load(shop: ShopModel) {
            val sessionId = "DGST-Session-Id".run {
                val value = this@load.getString(this, "")
                value
            }
            // This overwrites the session id for the whole app, not only for this shop.
            Device.device.sessionId = sessionId
            val shopId = "id".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).id = shopId
            val noticeId = "notice_id".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).noticeDetail.noticeId = noticeId
            val shopCode = "code".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).shopCode = shopCode
            (shop).staff.managerMenuUseFlag = "user_role".run {
                val default = false
                val value = this@load.getBoolean(this, default)
                value
            }
            (shop).staff.pushMenuUseFlag = "role_push".run {
                val default = false
                val value = this@load.getBoolean(this, default)
                value
            }
            (shop).staff.pointManager.plusPointLayoutFlag = "plus_point_flag".run {
                val default = false
                val value = this@load.getBoolean(this, default)
                value
            }
            (shop).staff.pointManager.benefitNumber = "posi".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).staff.pointManager.benefitName = "text".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).staff.pointManager.point = "select_point".run {
                val value = this@load.getString(this, "")
                value
            }
            (shop).userAccountData = run {
                val first = "mail".run {
                    val value = this@load.getString(this, "")
                    value
                }
                val second = "password".run {
                    val value = this@load.getString(this, "")
                    value
                }
                Pair(first = first, second = second)
            }
        }

        /**
         * Copies the restored shop fields into the receiver when restoreFlag is true. The session
         * id and account data are not copied. The receiver is changed in place and returned.
         */
        fun ShopModel.isRestore(shop: ShopModel, restoreFlag: Boolean): ShopModel {
            if (restoreFlag) {
                (this).id = shop.id
                (this).noticeDetail.noticeId = shop.noticeDetail.noticeId
                (this).shopCode = shop.shopCode
                (this).staff.managerMenuUseFlag = shop.staff.managerMenuUseFlag
                (this).staff.pushMenuUseFlag = shop.staff.pushMenuUseFlag
                (this).staff.pointManager.plusPointLayoutFlag = shop.staff.pointManager.plusPointLayoutFlag
                (this).staff.pointManager.benefitNumber = shop.staff.pointManager.benefitNumber
                (this).staff.pointManager.benefitName = shop.staff.pointManager.benefitName
                (this).staff.pointManager.point = shop.staff.pointManager.point
            }
            return this
        }
    }
}
