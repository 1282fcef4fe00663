/*
 * Mutable holder for search criteria, including a from/to ID range, plus the matching result rows.
 */
package jp.co.norratro.mosta.view.model

/**
 * Every property has a default, so the class can be created empty and filled in afterwards.
 */
class SearchModel(
    /** 種別 */
    var type: String = "",

    /** モスタID(開始) */
    var mostaIdFrom: String = "",

    /** モスタID(終了) */
    var mostaIdTo: String = "",

    /** ユーザID */
    var userId: String = "",

    /** ユーザ氏名 */
    var userName: String = "",

    /** 備考 */
    var remarks: String = "",

    /** リスト */
    var targetList: MutableList<SearchResultModel> = mutableListOf()
)
