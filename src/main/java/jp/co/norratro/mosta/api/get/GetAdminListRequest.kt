/*
 * Fetches the admin notice list and delivers it as NoticeModel items. The constructor hands
 * Request a callback, the fixed path and a null body. getParam digs into "result" and then "list",
 * and noticeList turns each array element into a model in array order, keeping the unread flag for
 * the badge.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

class GetAdminListRequest(
        onResponse: (List<NoticeModel>) -> Unit,
        context: Context?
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
        val result = json.getJSONObject("result")
        val list = result.getJSONArray("list")
        onResponse(noticeList(list))
    }

    /**
     * An empty array yields an empty list. Any element lacking id, subject, date or a boolean
     * unread throws, and onResponse is then not called. No body is passed here, unlike the detail
     * request.
     */
    private fun noticeList(json: JSONArray): List<NoticeModel> {
        val res = mutableListOf<NoticeModel>()

        for (i in 0 until json.length()) {
            val decodee = json.getJSONObject(i)
            println(decodee.toString(4))
            val id = decodee.getString("id")
            val subject = decodee.getString("subject")
            val date = decodee.getString("date")
            val unread = decodee.getBoolean("unread")

            res.add(NoticeModel(
                    noticeId = id,
                    title = subject,
                    date = date,
                    showBadgeUnreadFlag = unread
            ))
        }

        return res
    }
}

private const val PATH = "/api/shop_admin/get_admin_notice_list/0/10000"
