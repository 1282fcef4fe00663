/*
 * Posts a mail and password as a form and hands the response's "result" string to onResponse as
 * the session id.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody
import org.json.JSONObject

private const val PATH = "/api/user/account_login/do"

class PostAccountLoadReqeust(
    onResponse: (String) -> Unit,
    userAccountData: Pair<String, String>,
    context: Context?
) {

    init {
        Request({ it.getParam(onResponse) }, PATH, post(userAccountData), context)
    }

    /**
     * The order in the pair matters: first is sent as "mail" and second as "password".
     */
    private fun post(userAccountData: Pair<String, String>) =
            FormBody.Builder()
                    .add("mail", userAccountData.first)
                    .add("password", userAccountData.second)
                    .build()

    private fun JSONObject.getParam(onResponse: (String) -> Unit) {

        val sessionId = getString("result")
        onResponse(sessionId)
    }
}
