/*
 * Mutable record for one search result row.
 */
package jp.co.norratro.mosta.view.model

/**
 * sendFlag starts false; every string starts empty.
 */
class SearchResultModel(
    /** モスタID */
    var mostaId: String = "",

    /** ユーザID */
    var userId: String = "",

    /** ユーザ氏名 */
    var userName: String = "",

    /** 備考 */
    var remarks: String = "",

    /** 送信フラグ */
    var sendFlag: Boolean = false
)
