package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.AnalysisModel
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

/*
    会員のポイント・履歴・ABC分析をGETする
    @param  onResponse      APIを終えた時に実行する処理（現在ポイント, 履歴, 分析）
    @param  ashikaradaId    会員番号
    @param  context         コンテキスト
 */
class GetHistoryPointRequest(
        onResponse: (String, List<NoticeModel>, AnalysisModel) -> Unit,
        ashikaradaId: String,
        private val context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                PATH + ashikaradaId,
                null,
                context
        )
    }

    /**
     * point must be an integer string; it is passed on as text and read with toInt later.
     */
    private fun getParam(json: JSONObject, onResponse: (String, List<NoticeModel>, AnalysisModel) -> Unit) {
        val result = json.getJSONObject("result")
        val point = result.getString("point")
        val analysis = analysis(result.getJSONObject("abc_analysis"))
        val list = pointHistoryList(result.getJSONArray("list"))

        onResponse(point, list, analysis)
    }

    private fun analysis(json: JSONObject): AnalysisModel {
        return AnalysisModel(
                abcCount = json.getString("visit"),
                abcMoney = json.getString("purchase"),
                abcRank = json.getString("color")
        )
    }

    /**
     * The header row is always added first, so server entries start at index 1. A "use" entry is
     * labelled with text_44, any other kind with text_43.
     */
    private fun pointHistoryList(json: JSONArray): List<NoticeModel> {
        val res = mutableListOf<NoticeModel>()

        addHeaderPoint(res)

        for (i in 0 until json.length()) {
            val decodee = json.getJSONObject(i)
            val date = decodee.getString("date")
            val kind = decodee.getString("kind")
            val point = decodee.getString("point")

            res.add(NoticeModel(
                    type = isType(kind),
                    body = point,
                    date = date
            ))
        }

        return res
    }

    private fun isType(kind: String): String {
        return if (kind == "use") {
            context?.getString(R.string.text_44) ?: "ポイント利用"
        } else {
            context?.getString(R.string.text_43) ?: "ポイント付与"
        }
    }

    /**
     * Labels come from string resources. With a null context, the hard-coded fallback texts are
     * used instead.
     */
    private fun addHeaderPoint(list: MutableList<NoticeModel>) {
        val date = context?.getString(R.string.text_68) ?: "日時"
        val text = context?.getString(R.string.text_53) ?: "ポイント"

        list.add(NoticeModel(
                body = text,
                date = date
        ))
    }
}

private const val PATH = "/api/shop_admin/point/history/"
