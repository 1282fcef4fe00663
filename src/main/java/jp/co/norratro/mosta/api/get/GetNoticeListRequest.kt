/*
 * Hands Request the relative PATH and a callback. When the answer comes, getParam takes the
 * "result" object's "list" array, noticeList maps each entry to a NoticeModel in array order, and
 * the finished list reaches onResponse in a single call.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches the notices the user has received, newest order as the server gives it.
 */
class GetNoticeListRequest(
        onResponse: (List<NoticeModel>) -> Unit,
        context: Context?
) {
    /**
     * The request starts as soon as the object is constructed, so nothing else needs to be called.
     */
    init {
        Request(
                { getParam(it, onResponse) },
                PATH,
                null,
                context
        )
    }

    private fun getParam(json: JSONObject, onResponse: (List<NoticeModel>) -> Unit) {
        val result = json.getJSONObject("result")
        val list = result.getJSONArray("list")
        onResponse(noticeList(list))
    }

    private fun noticeList(json: JSONArray): List<NoticeModel> {
        val res = mutableListOf<NoticeModel>()

        // An empty array gives an empty list, which is still passed to onResponse.
        for (i in 0 until json.length()) {
            val decodee = json.getJSONObject(i)
            val noticeId = decodee.getString("notice_id")
            val shopName = decodee.getString("shop_name")
            val subject = decodee.getString("subject")
            val date = decodee.getString("date")
            // A missing key here, or on the four lines above, throws JSONException out of getParam
            // before onResponse runs.
            val unread = decodee.getBoolean("unread")

            res.add(NoticeModel(
                    showBadgeUnreadFlag = unread,
                    noticeId = noticeId,
                    from = shopName,
                    title = subject,
                    date = date
            ))
        }

        return res
    }
}

private const val PATH = "/api/user/notice/list"
