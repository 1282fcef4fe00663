/*
 * Posts loginKey as the single "hash" form field and calls onResponse without reading the reply
 * body.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/auth/report_login_hash"

class PostLoginSecondProcessRequest(
    onResponse: () -> Unit,
    loginKey: String,
    context: Context?
) {

    init {

        println("☆ログイン開始②")

        Request({ onResponse() }, PATH, post(loginKey), context)
    }

    /**
     * The key is sent unchanged, with no encoding applied here.
     */
    private fun post(loginKey: String) = FormBody.Builder().add("hash", loginKey).build()
}
