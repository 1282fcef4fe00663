/*
 * Posts a StaffModel's code, id and password as a form, then passes onResponse the shop id and two
 * role flags read from the reply's "result" object.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.StaffModel
import okhttp3.FormBody
import org.json.JSONObject

private const val PATH = "/api/shop_admin/login"

class PostLoginShopRequest(
    onResponse: (String, Boolean, Boolean) -> Unit,
    staff: StaffModel,
    context: Context?
) {

    init {
        Request({ it.getParam(onResponse) }, PATH, post(staff), context)
    }

    private fun post(staff: StaffModel) = FormBody.Builder()
            .add("code", staff.code)
            .add("id", staff.id)
            .add("password", staff.password)
            .build()

    private fun JSONObject.getParam(onResponse: (String, Boolean, Boolean) -> Unit) {

        val result = getJSONObject("result")

        // The shop id arrives as an integer and is turned into text, so 42 becomes "42".
        val shopId = result.getInt("shop_id").toString()
        val roleIsUser = result.isRoleUser()
        val isPushMessage = result.isRolePush()

        onResponse(shopId, roleIsUser, isPushMessage)
    }

    /**
     * Each role flag is true only for the exact string "1", and any other value gives false.
     */
    private fun JSONObject.isRoleUser() = getString("user_role") == "1"
    private fun JSONObject.isRolePush() = getString("role_push") == "1"
}
