/*
 * Fetches a shop's terms and passes onResponse whether they are in use, plus their text, both read
 * from the response's "result" object.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import org.json.JSONObject

private const val PATH = "/api/shop/user_terms/"

class GetShopTermsRequest(
    onResponse: (Boolean, String) -> Unit,
    shopId: String,
    context: Context?
) {

    init {
        Request({ it.getParam(onResponse) }, PATH + shopId, null, context)
    }

    private fun JSONObject.getParam(onResponse: (Boolean, String) -> Unit) {

        val data = getJSONObject("result")
        println(data.toString(4))
        val use = data.isTermsUseFlag()
        val contents = data.getString("contents")

        onResponse(use, contents)
    }

    /**
     * Only a "use" value of exactly 1 counts as in use, so 0 or 2 both give false.
     */
    private fun JSONObject.isTermsUseFlag() = getInt("use") == 1
}
