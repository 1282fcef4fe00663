/*
 * Reports whether the analysis feature is switched on. The callback receives the full JSON, and
 * isUseAnalysis reads the top-level "result" as an int.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import org.json.JSONObject

class GetAnalysisFlagRequest(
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
        println(json.toString(4))
        val isUseAnalysis = json.isUseAnalysis()
        onResponse(isUseAnalysis)
    }

    /**
     * Only the value 1 means true. 0, 2 or any other integer gives false, and a non-numeric result
     * throws.
     */
    private fun JSONObject.isUseAnalysis(): Boolean {
        return this.getInt("result") == 1
    }
}

private const val PATH = "/api/shop_admin/config/show_abc_analysis"
