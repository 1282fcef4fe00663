/*
 * Parses an OkHttp response body as JSON and hands it to onSuccess only when its status block
 * passes; otherwise it shows a dialog or triggers re-login. The server status is checked before
 * the API status, and every dialog first hides the progress bar.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import okhttp3.Response
import org.json.JSONObject

private const val CLASS_NAME = "Json"

class Json {
    companion object {
        fun Response.toJson(
            onSuccess : (json: JSONObject) -> Unit,
            onRelogin : () -> Unit,
            api      : String,
            context   : Context
        ) {
            // Any exception here ends in the generic error dialog and a log line tagged with api:
            // a body that is not a JSON object, a missing key, or an exception thrown by onSuccess
            // itself.
            runCatching {
                JSONObject(this.body?.string().toString()).let {
                    isStatu(it, onRelogin, context).takeIf { it }?.run {
                        onSuccess(it)
                    }
                }
            }.onFailure { error ->
                showErrorDialog(context.getString(R.string.stamp_error_04), context)
                Error.logcat(CLASS_NAME, "toJson", "【 $api 】" + error.message)
            }
        }


        private fun isStatuError(json: JSONObject, context: Context): Boolean? {
            showErrorDialog(json.getString("error"), context)
            Error.logcat(CLASS_NAME, "errorDialog", json.getString("error"))
            return null
        }

        /**
         * Every value but "ok", "user_not_found" included, shows the server's "error" text and
         * yields null.
         */
        private fun isStatuApi(json: JSONObject, context: Context) = when (json.getString("api_status")) {
            "ok" -> true

            "user_not_found" -> isStatuError(json, context)

            else -> isStatuError(json, context)
        }

        /**
         * "not_login" and "app_version_too_old" return null without the error dialog, so onSuccess
         * is skipped.
         */
        private fun isStatuServer(json: JSONObject, onRelogin : () -> Unit, context: Context) = when (json.getString("server_status")) {
            "ok" -> true

            "not_login" -> {
                onRelogin()
                null
            }

            "app_version_too_old" -> {
                showUpDateDialog(context)
                null
            }

            else -> isStatuError(json, context)
        }

        /**
         * Returns true only when both checks return true; a null from either returns false. For
         * example, server "ok" with api "user_not_found" gives false.
         */
        private fun isStatu(json: JSONObject, onRelogin : () -> Unit, context : Context): Boolean = json.getJSONObject("status").also { status ->
            isStatuServer(status, onRelogin, context)
                ?.let { isStatuApi(status, context) ?: return false }
                ?: return false
        }.let { return true }

        /**
         * context must be an AppCompatActivity, or the cast throws.
         */
        private fun showErrorDialog(message : String, context: Context) = ProgressBar.hidden().let {
            ConfirmDialog(message).onShow((context as AppCompatActivity).supportFragmentManager)
        }

        private fun showUpDateDialog(context: Context) = ProgressBar.hidden().let {
            ConfirmDialog(context.getString(R.string.error_dialog_text_02), onAgree = {
                Transition.store(context)
            }).onShow((context as AppCompatActivity).supportFragmentManager)
        }
    }
}
