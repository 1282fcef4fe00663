/*
 * Holds one shop's display text, terms version state, staff data and benefit, history and
 * chain-shop lists as a mutable model. It checks whether the shop point plus the staff point
 * manager's point sums to zero, and it loads or saves the staff login through File helpers that
 * report back by callback. Loading replaces staff before onGet runs, so callers should read staff
 * inside that callback.
 */
package jp.co.norratro.mosta.view.model

import android.content.Context
import jp.co.norratro.mosta.login.File

/**
 * Every property has a default, so ShopModel() builds an empty instance; chainShopList nests
 * further ShopModel values.
 */
class ShopModel(

    var id: String = "",
    var stampId: String = "",
    var ashikaradaId: String = "",
    val showBadgeFlag: Boolean = false,
    val onePointFlag: Boolean = false,
    var backupFlag: Boolean = false, // for アカウント引き継ぎ
    var useTermsFlag: Boolean = false, // for 約款表示
    var useAnalysisFlag: Boolean = false, // 解析用データ取得
    var imageList: String = "",

    var imageDetail: String = "",
    var shopCode: String = "",
    var name: String = "",
    var outline: String = "",
    var notice: String = "",
    val info: Pair<String, String> = Pair("", ""),
    val conditions: String = "", // 利用条件
    val point: String = "",
    var area01: String = "",
    var area02: String = "",
    var tel: String = "",
    val web: String = "",
    var holiday: String = "",
    var time: String = "",
    var terms: String = "", // 約款
    val termsShopVer: String = "", // 約款のバージョン
    var termsAgreeVer: String = "", // 約款の同意済みバージョン

    var noticeDetail: NoticeModel = NoticeModel(), // 告知
    var staff: StaffModel = StaffModel(), // スタッフ情報
    var userAccountData: Pair<String, String> = Pair("", ""), // ユーザーのアカウント
    var pointCard: PointCardModel = PointCardModel(),

    val benefitList: MutableList<BenefitModel> = mutableListOf(), // ベネフィット
    val chainShopList: MutableList<ShopModel> = mutableListOf(), // チェーン店
    var pointHistoryList: MutableList<BenefitModel> = mutableListOf()
) {

    // 店舗のポイントとスタッフ側のポイントの合計が0かどうか
    fun isMinusUserPoint() = point.toInt() + staff.pointManager.point.toInt() == 0

    /**
     * スタッフのログイン情報を保存ファイルから取得する。
     */
    fun getStaffLoginFile(onGet: () -> Unit, context: Context?) =
        File.getStaffLogin(
            {
                // The loaded value replaces the whole staff object, so any earlier StaffModel
                // reference held elsewhere keeps the old data.
                staff = it
                // onGet is called after staff is assigned, so the callback sees the loaded data.
                onGet()
            },
            context
        )

    /**
     * スタッフのログイン情報を保存ファイルに保存する。
     */
    fun saveStaffLoginFile(onSuccess: () -> Unit, context: Context?) =
        File.saveStaffLogin(onSuccess, staff, context)
}
