/*
 * Sends one boolean setting as a form field and calls onResponse without reading the reply.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/shop_admin/config/show_abc_analysis"

class PostAnalysisFlagRequest(
    onResponse: () -> Unit,
    useAnalysisFlag: Boolean,
    context: Context?
) {

    init {
        Request({ onResponse() }, PATH, post(useAnalysisFlag), context)
    }

    private fun post(useAnalysisFlag: Boolean) =
            FormBody.Builder()
                    .add("flag", isUseAnalysis(useAnalysisFlag))
                    .build()

    /**
     * The form carries a digit string, not a boolean word: true becomes "1" rather than "true",
     * and false becomes "0".
     */
    private fun isUseAnalysis(useAnalysisFlag: Boolean) = if (useAnalysisFlag) "1" else "0"
}
