/*
 * Holds a point card's rank, number, name, period, total points and its list of point panels.
 */
package jp.co.norratro.mosta.view.model

class PointCardModel (
    val rank: Int = 0,
    val number: String = "",
    val name: String = "",
    val period: String = "",
    val totalPoint: String = "",
    val pointPanelList: List<PointPanelModel> = ArrayList()
)
