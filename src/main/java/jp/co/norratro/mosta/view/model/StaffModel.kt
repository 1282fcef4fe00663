/*
 * Holds a staff member's mutable session state: saved sign-in fields, menu flags, a push
 * notification draft and nested shop, point and search models. Each of the three init methods
 * selects one push targeting mode by setting its field and nulling the other two, so after any of
 * them only one of those three fields is non-null.
 */
package jp.co.norratro.mosta.view.model

import java.io.File

class StaffModel(
    var code: String = "", // 最後にサインインした店舗
    var id: String = "",
    var password: String = "",
    var autoSetFlag: Boolean = false, // 個人情報を保存する
    var autoLoginFlag: Boolean = false, // 自動ログイン
    var autoLoginCancelFlag: Boolean = false, // 自動ログインのキャンセルフラグ
    // メニュー用フラグ
    var managerMenuUseFlag: Boolean = false, // 管理者利用フラグ
    var adminUnreadFlag: Boolean = false, // 管理者未読フラグ
    var pushMenuUseFlag: Boolean = false, //　プッシュ利用フラグ
    var pushRepeatFlag: Boolean = false, // 繰り返し通知
    var pushIndividualFlag: Boolean = false, // 個別通知
    var showQrReaderDialogFlag: Boolean = false, // QR Dialogフラグ
    // push repeat
    var pushRepeatDate: Pair<String, String>? = null,
    var pushLoyalList: MutableList<String>? = null,
    var pushIndividualList: MutableList<String>? = null,
    var pushRemainingTime: String = "", // プッシュ通知の付与上限
    var pushSendSize: String = "",

    // push detail data
    var pushPhotoFile: File? = null,
    var pushTitle: String = "",
    var pushBody: String = "",
    var pushPreview: NoticeModel = NoticeModel(),

    // pointData
    var pointManager: PointManagerModel = PointManagerModel(),

    // shop
    var shopInfo: ShopInfoModel = ShopInfoModel(),
    var search: SearchModel = SearchModel(),
    var historyList: MutableList<NoticeModel> = mutableListOf(),
) {
    /**
     * Returns an Int count whenever pushIndividualList is non-null, even 0 for an empty list;
     * otherwise returns the pushSendSize string. A list of 3 gives 3 even if pushSendSize is "10".
     */
    fun getPushSendSize(): Any {
        return pushIndividualList?.size ?: pushSendSize
    }

    /**
     * Changes no fields and only decides what onResult receives: the stored values if either flag
     * is set, otherwise blanks and false.
     */
    fun isRemoveLoginData(onResult: (code: String, id: String, password: String, autoSetFlag: Boolean, autoLoginFlag: Boolean) -> Unit) {
        if (autoSetFlag || autoLoginFlag) {
            onResult(code, id, password, autoSetFlag, autoLoginFlag)
        } else {
            onResult("", "", "", false, false)
        }
    }

    fun initRepeatDete() {
        pushRepeatDate = Pair("0", "0")
        pushLoyalList = null
        pushIndividualList = null
    }
    fun initLoyalList() {
        // Starts the loyal list with four "0" entries.
        pushLoyalList = mutableListOf("0", "0", "0", "0")
        pushRepeatDate = null
        pushIndividualList = null
    }
    fun initIndividualList() {
        pushIndividualList = mutableListOf()
        pushRepeatDate = null
        pushLoyalList = null
    }
}
