/*
 * Posts a card-expiration setting to a fixed config endpoint. The init block builds a form with
 * the type and, unless the month is "0", the month, then passes it to Request along with the
 * caller's no-argument callback.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/shop_admin/config/card/expiration"

class PostManagerShopPeriodReqeust(onResponse: () -> Unit, piriodType: String, month: String, context: Context?) {

    init {

        Request(
                onResponse = {  onResponse() },
                api = PATH,
                body = isPost(piriodType, month),
                context = context
        )
    }

    private fun isPost(piriodType: String, month: String): FormBody {

        val post = FormBody.Builder()

        post.add("type", piriodType)

        // A month of "0" is left out so only type is sent; any other string, including an empty
        // one, is included.
        if( month != "0" ) {

            post.add("month", month)
        }

        return post.build()
    }
}
