/*
 * Fetches the news history and returns it as NoticeModel rows of date and text, with a header row
 * first. The context is kept as a property because, besides going to Request, it is read later in
 * addHeaderNotice to load the column labels.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

class GetHistoryNoticeListRequest(
        onResponse: (List<NoticeModel>) -> Unit,
        private val context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                PATH,
                null,
                context
        )
    }

    private fun getParam(json: JSONObject, onResponse: (List<NoticeModel>) -> Unit) {
        val result: JSONArray = json.getJSONArray("result")
        onResponse(noticeHistoryList(result))
    }

    /**
     * The header is added before the loop, so the result is never empty. An empty "result" array
     * gives a one-item list, and index 0 is always the header.
     */
    private fun noticeHistoryList(json: JSONArray): List<NoticeModel> {
        val res = mutableListOf<NoticeModel>()

        addHeaderNotice(res)

        for (i in 0 until json.length()) {
            val decodee = json.getJSONObject(i)
            val date = decodee.getString("date")
            val text = decodee.getString("text")

            res.add(NoticeModel(
                    body = text,
                    date = date
            ))
        }

        return res
    }

    /**
     * With a null context, the two labels fall back to the Japanese literals for date and notice
     * content; otherwise the string resources are used.
     */
    private fun addHeaderNotice(list: MutableList<NoticeModel>) {
        val date = context?.getString(R.string.text_68) ?: "日時"
        val text = context?.getString(R.string.text_68_2) ?: "お知らせ内容"

        list.add(NoticeModel(
                body = text,
                date = date
        ))
    }
}

private const val PATH = "/api/shop_admin/news/history"
