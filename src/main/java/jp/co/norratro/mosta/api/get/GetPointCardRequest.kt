/*
 * Fetches a shop's point card and turns the JSON reply into a PointCardModel. Building the object
 * sends the request to PATH plus shopId at once. The callback passes the reply through getParam
 * and getPointCard, which read rank, ids, expiry and totals, and which build the stamp panels in
 * pointList. pointList lays out earned stamps, marks used ones, drops panels for negative entries,
 * then pads with numbered empty panels up to a multiple of 30. The context is kept only to read a
 * string resource for one expiry case.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.PointCardModel
import jp.co.norratro.mosta.view.model.PointPanelModel
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

/** ポイントカードAPIのエンドポイント */
private const val PATH = "/api/shop/card/"

/*
    ポイントカードAPIをGETする
    @param  onResponse      APIを終えた時に実行する処理
    @param  shopId          ID
    @param  context         コンテキスト
 */
class GetPointCardRequest(
    onResponse: (PointCardModel) -> Unit,
    shopId: String,
    private val context: Context?
) {

    init {

        // The request starts as soon as the object is built; onResponse only ever receives the
        // parsed model, never the raw JSON.
        Request(
            {
                onResponse(
                    getParam(
                        it
                    )
                )
            },
            PATH + shopId,
            null,
            context
        )

    }

    /*
        受け取ったデータを分解
        @param  jsonObject
        @return PointCardModel
     */
    private fun getParam(jsonObject: JSONObject): PointCardModel {

        // Prints "result" with a 4-space indent; getJSONObject throws JSONException if "result" is
        // missing, so the callback never runs in that case.
        println(jsonObject
            .getJSONObject("result")
            .toString(4))

        return getPointCard(
            jsonObject
                .getJSONObject("result"))

    }

    /*
        受け取ったデータの中のデータを分解
        @param  result
        @return PointCardModel
     */
    private fun getPointCard(result: JSONObject): PointCardModel {

        val rank = isRank(result)                               // ランク
        val userId = result.getString("custom_user_id")         // ポイント利用時のID
        val userName = result.getString("user_name")            // ユーザ名
        val period = isPeriod(result)                           // ポイントの有効期限
        val totalPoint = totalPoint(result)                     // 合計ポイント
        val getStamps = result.getJSONArray("saved_stamps")     // スタンプリスト
        val points = pointList(getStamps)

        return PointCardModel(rank, userId, userName, period, totalPoint, points)

    }

    /*
        受け取ったデータの中からお客さんのランク情報を分解
        @param  result
        @return Int
     */
    private fun isRank(result: JSONObject): Int {

        val rank = result.getString("rank")

        // Only "bronze", "silver" and "gold" map to drawable ids; any other rank gives 0, so
        // callers get no drawable id for it.
        return when (rank) {
            "bronze" -> R.drawable.ic_rank_bronze
            "silver" -> R.drawable.ic_rank_silver
            "gold" -> R.drawable.ic_rank_gold
            else -> {
                0
            }
        }

    }

    /*
        受け取ったデータの中からお客さんのポイントの期限日時を分解
        @param  result
        @return String
     */
    private fun isPeriod(result: JSONObject): String {

        val period = result.getJSONObject("expiration")

        // For type 0 it returns the resource text, or "" when context is null; for any other type
        // it returns the raw "date" string unchanged.
        return if (period.getInt("type") == 0) {
            context?.getString(R.string.text_16_1) ?: ""
        } else {
            period.getString("date")
        }

    }

    /*
        受け取ったデータの中からお客さんの合計ポイントを計算
        @param  result
        @return String
     */
    private fun totalPoint(result: JSONObject): String {

        // Both values arrive as strings and toInt throws on non-numeric text. For example, point
        // "12" and use "3" give "15".
        val totalPoint = result.getString("point").toInt()
        val totalUsePoint = result.getString("use").toInt()

        return (totalPoint + totalUsePoint).toString()

    }

    /*
        受け取ったデータの中からお客さんのポイントカードの表示パネルを分解
        @param  stamps
        @return List<PointPanelModel>
     */
    private fun pointList(stamps: JSONArray): List<PointPanelModel> {

        val panelList = mutableListOf<PointPanelModel>()
        var totalUsePoint = 0
        var totalFiledGetPoint = 0
        var totalPoint = 0

        // With no stamps at all, the card is 30 empty panels labelled 1 to 30.
        if (stamps.length() == 0) {

            addEmptyPanel(panelList, 30)

        } else {

            for (i in 0 until stamps.length()) {

                val getData = stamps.getJSONObject(i)
                val date = getData.getString("date")
                val getPoint = getData.getInt("point")

                if (getPoint > 0) {

                    // Entries of kind "use" only add to the used count. Other positive entries add
                    // getPoint stamped panels, and only the last of them carries the date: point 3
                    // on date d gives "", "", d.
                    if (isUsed(getData, "kind")) {

                        totalUsePoint += getPoint

                    } else {

                        totalPoint += getPoint
                        addPanel(
                            panelList,
                            (getPoint - 1),
                            true,
                            ""
                        )
                        addPanel(
                            panelList,
                            1,
                            true,
                            date
                        )

                    }

                } else {

                    // Zero or negative entries add to a running negative sum that later removes
                    // panels from the end.
                    totalFiledGetPoint += getPoint

                }

            }

            // Marks the first totalUsePoint panels in list order as used. If more points were used
            // than panels exist, the rest are ignored.
            panelList.forEach {

                if (totalUsePoint != 0) {

                    totalUsePoint--
                    it.usedFLag = true

                }

            }

            // Negating the sum gives the number of panels to drop; a total of -2 removes the last
            // 2 panels.
            val notPrintItem = totalFiledGetPoint * -1

            var lastDate = ""

            for (i in 0 until notPrintItem) {

                // The date of the removed last panel is kept and moved onto the new last panel if
                // that panel has none, so the latest date stays shown.
                if (panelList[outSize(panelList.size)].date.isNotEmpty()) {
                    lastDate = panelList[outSize(panelList.size)].date
                }

                panelList.removeAt(outSize(panelList.size))

                // Stops once the list is empty, because a further removeAt on an empty list would
                // throw.
                if (panelList.isEmpty()) {

                    break

                } else {

                    panelList[outSize(panelList.size)].date =
                            if (panelList[outSize(panelList.size)].date.isNotEmpty()) {
                                panelList[outSize(panelList.size)].date
                            } else {
                                lastDate
                            }
                }

            }


            // Pads to the next multiple of 30. Earned 5 and filed -2 leave 3 panels, and 30 - 5 -
            // (-2) = 27 empty panels give 30. When the result is 0 (30 panels, 30 points),
            // addEmptyPanel turns it into a new row of 30.
            addEmptyPanel(
                panelList,
                (ceil(
                    panelList.size.toDouble() / 30
                ) * 30 - totalPoint - totalFiledGetPoint
                        ).toInt()
            )

        }


        return panelList

    }

    /*
       受け取ったデータの中からお客さんのポイントが使用されたのかを判断
       @param  result   getPoint
       @param  key      getLabel
       @return Boolean
    */
    private fun isUsed(getPoint: JSONObject, getLabel: String): Boolean {

        // True only when the value is exactly "use"; a missing key throws JSONException.
        return getPoint.getString(getLabel) == "use"

    }

    /*
        空のリストを追加
        @param  panelList   リスト用のModel
        @param  length      繰り返し数
     */
    private fun addEmptyPanel(
        panelList: MutableList<PointPanelModel>,
        length: Int
    ) {

        // A length of 0 becomes 30, so a full card always gains a fresh empty row.
        addPanel(
            panelList,
            if (length == 0) 30 else length,
            false,
            ""
        )

    }

    /*
        リストを追加
        @param  panelList       追加先
        @param  length          繰り返し回数
        @param  stampFlag       スタンプ表示判定
        @param  date            表示による分岐
     */
    private fun addPanel(
        panelList: MutableList<PointPanelModel>,
        length: Int,
        stampFlag: Boolean,
        date: String
    ) {

        (0 until length).forEach {

            // Only unstamped panels with an empty date get a 1-based position label ("1" to
            // length); stamped or dated panels get "".
            panelList.add(
                PointPanelModel(
                    stampFlag,
                    false,
                    date,
                    if (!stampFlag && date.isEmpty()) "${it + 1}" else "")

            )

        }

    }

    /*
        インデックスのサイズ指定
        @param  indexSize
        @return Int
     */
    private fun outSize(indexSize: Int): Int {
        // Gives the last index, or 0 for an empty list so the index is never negative; callers
        // still must make sure the list is not empty before indexing.
        return if (indexSize != 0) indexSize - 1 else indexSize
    }

}
