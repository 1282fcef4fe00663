/*
 * Posts a mail and password as a form to the register path and calls onResponse without reading
 * the response body.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/user/register_password"

class PostAccountSaveReqeust(
    onResponse: () -> Unit,
    userAccountData: Pair<String, String>,
    context: Context?
) {

    init {
        Request({ onResponse() }, PATH, post(userAccountData), context)
    }

    /**
     * The order in the pair matters: first is the mail and second is the password.
     */
    private fun post(userAccountData: Pair<String, String>) =
            FormBody.Builder()
                    .add("mail", userAccountData.first)
                    .add("password", userAccountData.second)
                    .build()
}
