/*
 * Mutable holder for a shop's display data: text fields, an emergency flag, a string pair and a
 * list of string triples.
 */
package jp.co.norratro.mosta.view.model

/**
 * Every field has a default. piriod is the only one not fully empty: its second element starts as
 * "0".
 */
class ShopInfoModel(
    var emergencyFlag: Boolean = false,

    var imageList: String = "",

    var imageDetail: String = "",

    var name: String = "",

    var outline: String = "",

    var area01: String = "",

    var area02: String = "",

    var tel: String = "",

    var holiday: String = "",

    var time: String = "",

    var piriod: Pair<String, String> = Pair("","0"),

    var condition: String = "",

    var benefitList: MutableList<Triple<String, String, String>> = mutableListOf()
)
