/*
 * Sends one API call per instance, started from the constructor: with a null context it does
 * nothing, offline it shows an error dialog, and otherwise it builds a Header request and enqueues
 * it on a new OkHttpClient. A response goes to Json.toJson with two callbacks. One passes the
 * parsed JSON to onResponse, and the other logs in again through Server and then repeats the same
 * call. A transport failure is logged and shows the error dialog on the main thread.
 */
package jp.co.norratro.mosta.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.login.Server
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.tool.Json
import jp.co.norratro.mosta.tool.Network
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

private const val CLASS_NAME = "Request"

class Request(
    private val onResponse: (result: JSONObject) -> Unit,
    api: String,
    body: RequestBody?,
    context: Context?

) {
    // 再ログイン後に同じリクエストを再送する
    private fun callRelogin(context: Context, request:Request, api:String, body:RequestBody?){
        // The retry reuses this same Request, so the original onResponse still gets the result.
        Server({
            request.call(context, api, body)
        }, context).connect()
    }


    private fun call(context: Context, api: String, body: RequestBody?) {
        val request = Header(context, api, body).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                with(Json) { response.toJson({
                    this@Request.onResponse(it)
                }, {
                    callRelogin(context, this@Request, api, body)
                }, api, context) }
            }

            override fun onFailure(call: Call, e: IOException) {
                Error.logcat(CLASS_NAME, "call", Error.CALL)

                // This runs on an OkHttp worker thread, so the dialog goes up on the main thread.
                Handler(Looper.getMainLooper()).post { showErrorDialog(context) }
            }
        })
    }

    private fun showErrorDialog(context: Context) {
        ProgressBar.hidden()
        val confirmDialog = ConfirmDialog(context.getString(R.string.stamp_error_04))
        // The cast needs the context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        confirmDialog.onShow((context as AppCompatActivity).supportFragmentManager)
    }

    init {
        if (context != null) {
            if (!Network.isOnline(context)) {
                showErrorDialog(context)

            } else {
                call(context, api, body)
            }
        }
    }

}
