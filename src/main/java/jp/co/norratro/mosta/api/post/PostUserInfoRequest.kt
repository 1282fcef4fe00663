/*
 * Either registers or fetches user information, depending on path. When path equals
 * Param.POST_USER_INFO_PATH, it posts the PointManagerModel fields as a form to that path. Any
 * other path gets "/" plus the ID appended and no body. In both cases getParam reads the JSON
 * response and passes three strings to onResponse.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.PointManagerModel
import okhttp3.FormBody
import org.json.JSONObject

/**
 * ユーザ情報の登録リクエストクラス.
 */
class PostUserInfoRequest(
    onResponse: (String, String, String) -> Unit,
    path: String,
    pointManager: PointManagerModel,
    context: Context?
) {

    /**
     * ユーザの登録リクエストクラス.
     *
     * @param onResponse レスポンス処理
     */
    init {
        // isId and isPost test the same path condition, so the two always agree. The registration
        // path gets a body and no ID suffix, and every other path gets the suffix and a null body.
        Request(
            {
                // ユーザ情報を取得.
                getParam(it, onResponse)
            },
            isId(path, pointManager.ashikaradaId),
            isPost(path, pointManager),
            context)
    }

    /**
     * IDのパスを取得.
     *
     * @return IDのパス
     */
    private fun isId(path: String, ashikaradaId: String): String {
        return if(Param.POST_USER_INFO_PATH != path){
            // Example: path "/users" with ID "123" becomes "/users/123".
            path + "/" + ashikaradaId
        }
        else {
            path
        }
    }

    /**
     * ポストの値を取得
     *
     * @return ポストの値
     */
    private fun isPost(path: String, pointManager: PointManagerModel): FormBody? {
        return if(Param.POST_USER_INFO_PATH == path){
            FormBody.Builder()
                // ID
                .add("member_no", pointManager.ashikaradaId)
                // 管理番号
                .add("custom_user_id", pointManager.userNumber)
                // 名前
                .add("user_name", pointManager.userName)
                // 備考
                .add("comment", pointManager.remarks)
                .build()
        }
        else {
            // A null body is passed to Request for every path other than registration.
            null
        }
    }

    /**
     * ユーザ情報を取得.
     *
     * @param json レスポンスのJSON
     * @param onResponse レスポンス処理
     */
    private fun getParam(json: JSONObject, onResponse: (String, String, String) -> Unit) {
        println(json.toString(4))
        // isNull is true when "result" is absent or JSON null. In that case the callback receives
        // three empty strings instead of failing.
        if(json.isNull("result")){
            // 結果が無い時の処理.
            onResponse("", "", "")
        }
        else {
            // getJSONObject and getString throw JSONException when a key is missing, so onResponse
            // is not reached if any of the three fields is absent.
            val result = json.getJSONObject("result")
            // 管理番号.
            val userNumber = result.getString("custom_user_id")
            // 名前.
            val userName = result.getString("user_name")
            // 備考.
            val remarks = result.getString("comment")
            // レスポンスの処理.
            onResponse(userNumber, userName, remarks)
        }
    }

}
