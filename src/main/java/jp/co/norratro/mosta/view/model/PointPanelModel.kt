/*
 * Holds one point panel's charge and used flags, its date and its number.
 */
package jp.co.norratro.mosta.view.model

class PointPanelModel (
    val chargeFLag: Boolean = false,
    var usedFLag: Boolean = false,
    var date: String = "",
    val number: String = ""
)
