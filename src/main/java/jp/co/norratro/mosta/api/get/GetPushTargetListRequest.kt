/*
 * Requests the members a given push was sent to and turns the reply into SearchResultModel items.
 * The constructor passes Request a fixed path, a form body carrying only push_id, and a callback
 * that runs getParam and hands its list on.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.SearchResultModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

private const val PATH = "/api/shop_admin/get_pushed_list"

class GetPushTargetListRequest(

    onResponse: (List<SearchResultModel>) -> Unit,
    pushId: String,
    context: Context?)
{
    init {

        Request(

            { json -> onResponse(getParam(json)) },
            PATH,
            post(pushId),
            context

        )

    }

    // Private

    private fun post(pushId: String) =

        FormBody

            .Builder()

            .add("push_id", pushId)

            .build()



    /**
     * Expects result.data to be an array; a missing key throws JSONException before onResponse
     * runs.
     */
    internal fun getParam(json: JSONObject) =

        json

            .getJSONObject("result")
            .getJSONArray("data")
            .targetList()



    /**
     * Keeps array order; an empty array yields an empty list, and every element must carry all
     * four string keys.
     */
    private fun JSONArray.targetList(): List<SearchResultModel> {

        val list: MutableList<SearchResultModel> = mutableListOf()

        for (i in 0 until this.length()) {

            this.getJSONObject(i).apply {

                list.add(
                    SearchResultModel(
                        getString("member_no"),
                        getString("custom_user_id"),
                        getString("user_name"),
                        getString("comment")))

            }

        }

        return list

    }

}
