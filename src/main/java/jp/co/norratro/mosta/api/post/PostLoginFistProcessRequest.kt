/*
 * Posts the device's user id to start a login, then passes onResponse the session id found under
 * "status" and the top-level "result" string, in that order.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.tool.Device
import okhttp3.FormBody
import org.json.JSONObject

private const val PATH = "/api/auth/login"

class PostLoginFistProcessRequest(
    onResponse: (String, String) -> Unit,
    context: Context?
) {

    init {

        println("☆ログイン開始①")

        Request({ it.getParam(onResponse) }, PATH, post(), context)
    }

    private fun post() = FormBody.Builder().add("user_id", Device.device.userId).build()

    private fun JSONObject.getParam(onResponse: (String, String) -> Unit) {

        // The session id is nested, so a reply without a "status" object throws JSONException.
        val sessionId = getJSONObject("status").getString("session_id")

        val result = getString("result")

        onResponse(sessionId, result)
    }
}
