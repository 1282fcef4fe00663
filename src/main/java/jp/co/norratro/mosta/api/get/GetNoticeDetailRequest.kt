package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONObject

/**
 * Fetches one received notice by id; noticeId goes straight after the trailing slash of PATH.
 * The server marks the notice read.
 */
class GetNoticeDetailRequest(
        onResponse: (NoticeModel) -> Unit,
        noticeId: String,
        context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                "$PATH$noticeId",
                null,
                context
        )
    }


    private fun getParam(json: JSONObject, onResponse: (NoticeModel) -> Unit) {
        val result: JSONObject = json.getJSONObject("result")
        onResponse(noticeDetail(result))
    }

    /**
     * All keys are required. A missing one throws JSONException, so onResponse is never called.
     */
    private fun noticeDetail(json: JSONObject): NoticeModel {
        val noticeId = json.getString("notice_id")
        val shopName = json.getString("shop_name")
        val subject = json.getString("subject")
        val date = json.getString("date")
        val body = json.getString("body")
        val mainImage = json.getString("main_image")
        val tel = json.getString("reservation_tel")
        val url = json.getString("reservation_url")

        return NoticeModel(
                noticeId = noticeId,
                from = shopName,
                title = subject,
                date = date,
                body = body,
                bodyImage = mainImage,
                infoTel = tel,
                infoWeb = url
        )
    }

}

private const val PATH = "/api/user/notice/"
