/*
 * Holds the state edited when managing a user's points: the benefit, the user, remarks, analysis
 * figures and a point history. point defaults to "1" and nowPoint to "0". The helper methods work
 * on point.
 */
package jp.co.norratro.mosta.view.model

class PointManagerModel(
        var plusPointLayoutFlag: Boolean = false,
        var benefitNumber: String = "",
        var benefitName: String = "",
        var point: String = "1",
        var nowPoint: String = "0",
        var ashikaradaId: String = "",
        var userNumber: String = "",
        var userName: String = "",
        var remarks: String = "",
        var analysis: AnalysisModel = AnalysisModel(),
        var pointHistoryList: List<NoticeModel> = ArrayList()
) {
    /**
     * point is parsed each time and left unchanged, so "1" gives 2. A non-numeric or empty string
     * throws NumberFormatException.
     */
    fun plusOnePoint(): Int {
        return point.toInt() + 1
    }

    /**
     * Same parsing as above, with no lower bound: "0" gives -1.
     */
    fun minusOnePoint(): Int {
        return point.toInt() - 1
    }
}
