/*
 * Posts a mail address as the single "mail" form field, and onResponse gets nothing from the
 * response body.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/user/reset_password"

class PostAccountResetReqeust(
    onResponse: () -> Unit,
    address: String,
    context: Context?
) {

    init {
        Request({ onResponse() }, PATH, post(address), context)
    }

    private fun post(address: String) = FormBody.Builder().add("mail", address).build()
}
