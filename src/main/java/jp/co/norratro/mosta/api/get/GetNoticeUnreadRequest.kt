/*
 * Fetches whether the user has an unread notice and passes result.unread to onResponse as a
 * Boolean. The request is sent from the constructor.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import org.json.JSONObject

/**
 * Asks whether the user has any unread notice; the answer drives the notice-tab badge.
 */
class GetNoticeUnreadRequest(
        onResponse: (Boolean) -> Unit,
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


    private fun getParam(json: JSONObject, onResponse: (Boolean) -> Unit) {
        val result = json.getJSONObject("result")
        val flag = result.isUnreadFlag()

        onResponse(flag)
    }

    private fun JSONObject.isUnreadFlag(): Boolean {
        // getBoolean accepts a boolean or the text true/false and throws JSONException for
        // anything else.
        return this.getBoolean("unread")
    }
}

private const val PATH = "/api/user/notice/unread"
