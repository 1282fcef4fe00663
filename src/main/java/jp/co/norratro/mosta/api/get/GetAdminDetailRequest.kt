/*
 * Fetches one admin notice by id and hands it to the caller as a NoticeModel. Construction alone
 * starts the call: init passes Request a callback, the path with noticeId appended, a null body
 * and the context. When that callback gets a JSONObject, getParam pulls out the "result" object
 * and operationNoticeDetail maps it to the model.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONObject

class GetAdminDetailRequest(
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
        println(result.toString(4))
        onResponse(operationNoticeDetail(result))
    }

    /**
     * Each of the four keys is read with getString, so a missing one throws JSONException before
     * onResponse is called.
     */
    private fun operationNoticeDetail(json: JSONObject): NoticeModel {
        val id = json.getString("id")
        val subject = json.getString("subject")
        val date = json.getString("date")
        val body = json.getString("body")

        return NoticeModel(
                noticeId = id,
                title = subject,
                date = date,
                body = body
        )
    }

}

private const val PATH = "/api/shop_admin/get_admin_notice/"
