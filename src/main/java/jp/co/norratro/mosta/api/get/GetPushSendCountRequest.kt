/*
 * Asks the server for a push send count and passes Request a path, a form body and a callback.
 * Both the path and the form fields follow which push targeting values are set on the staff.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.StaffModel
import okhttp3.FormBody
import org.json.JSONObject

class GetPushSendCountRequest(
    onResponse: (String) -> Unit,
    staff: StaffModel,
    context: Context?
) {
    init {
        Request(
            { json -> getParam(json, onResponse) },
            isPath(staff),
            post(staff),
            context
        )
    }

    /**
     * A repeat date wins over a loyal list; with neither set, the all-members path is chosen.
     */
    private fun isPath(staff: StaffModel) =
        if (staff.pushRepeatDate != null)
            Param.GET_PUSH_SEND_COUNT_REPEAT
        else if (staff.pushLoyalList != null)
            Param.GET_PUSH_SEND_COUNT_LOYAL
        else
            Param.GET_PUSH_SEND_COUNT_ALL

    private fun post(staff: StaffModel): FormBody {

        val post = FormBody.Builder()

        staff.pushRepeatDate?.let {
                post
                    .add("from", it.first)
                    .add("to", it.second)
                    .add("inclusion_flag",
                        if (staff.pushRepeatFlag) "1" else "0" )
        }

        // Needs at least four entries; when a repeat date is also set, both field groups are sent.
        staff.pushLoyalList?.let {
                post
                    .add("gold", it[0])
                    .add("silver", it[1])
                    .add("bronze", it[2])
                    .add("other", it[3])
        }

        return post.build()
    }

    private fun getParam(json: JSONObject, onResponse: (String) -> Unit) {
        println(json.toString(4))
        // A missing or non-numeric result throws JSONException; a result of 12 reaches the caller
        // as "12".
        json.getInt("result").toString().let { onResponse(it) }
    }

}
