/*
 * Reads or updates the shop configuration through one request object. The constructor picks an
 * endpoint from an Int that is either 0 or a string-resource id. It builds a multipart body only
 * when item text or an image file is given, and routes the response through isGetParam. With
 * neither input, the result object of the response is parsed into a ShopInfoModel holding the card
 * expiration, the bonus stages padded to five, the image values and the contact fields. Otherwise
 * the callback receives a default ShopInfoModel(). The stored context supplies localized labels,
 * and label lookups give empty strings when it is null.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import java.io.File
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.ShopInfoModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

private const val PATH = "/api/shop_admin/config"

private const val PATH_IMAGE_LIST = "/api/shop_admin/config/image/list"

private const val PATH_IMAGE_DETAIL = "/api/shop_admin/config/image/main"

class PostManagerShopInfoReqeust(   onResponse: (ShopInfoModel) -> Unit, private val context: Context?,
                                    item: String, imageFile: File?, path: Int, benefitItemPosi: Int) { //stringリソースのパスが大前提

    init {

        println("1test__" + isPath(path, benefitItemPosi))

        Request(
                onResponse = { isGetParam(it, onResponse ,item, imageFile) },
                api = isPath(path, benefitItemPosi),
                body = isPost(item, imageFile),
                context = context
        )
    }

    /**
     * 0 maps to the base config path and two specific string ids map to the image endpoints; any
     * other id gets a suffix from Param.isStaffShopInfoItem, using benefitItemPosi, appended to
     * the base path.
     */
    private fun isPath(path: Int, benefitItemPosi: Int): String {


        return when (path) {

            0 -> PATH

            R.string.text_113 -> PATH_IMAGE_DETAIL

            R.string.text_112 -> PATH_IMAGE_LIST

            else -> PATH + Param.isStaffShopInfoItem(path, benefitItemPosi)
        }
    }


    /**
     * Returns null when item is empty and no file is given, which is the read case; either input
     * on its own still yields a body with just that one part.
     */
    private fun isPost(item: String, imageFile: File?): MultipartBody? {

        return when {

            item.isNotEmpty() || imageFile != null -> {

                val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)

                if (item.isNotEmpty()) {

                    multipart.addFormDataPart("value", item)
                }

                if (imageFile != null) {

                    multipart.addFormDataPart("file"
                            , imageFile.name
                            , RequestBody.create("image/jpg".toMediaTypeOrNull(), imageFile)
                    )
                }

                multipart.build()
            }

            else -> null
        }
    }

    /**
     * Uses the same emptiness test as isPost, so only a request sent without a body has its
     * response parsed.
     */
    private fun isGetParam(root: JSONObject, onResponse: (ShopInfoModel) -> Unit, item: String, imageFile: File?) {

        when {

            item.isEmpty() && imageFile == null -> getParam(root, onResponse)

            else -> { onResponse( ShopInfoModel() ) }
        }
    }

    /**
     * Every getJSONObject or getString call throws JSONException if its key is missing, so any
     * absent field stops parsing before onResponse runs. isGetParam ignores the returned result
     * object.
     */
    private fun getParam(root: JSONObject, onResponse: (ShopInfoModel) -> Unit): JSONObject {

        val result = root.getJSONObject("result")

        println(result.toString(4))

        val card = result.getJSONObject("card")

        val bonus = result.getJSONObject("bonus")

        val benefit = benefit(bonus)

        val emergency = isEmergency(result)

        val imageList = result.getJSONObject("image").getString("list")

        val imageDetail = result.getJSONObject("image").getString("main")

        val shopName = result.getString("name")

        val catchPhrase = result.getString("catch")

        val address = result.getString("address")

        val address2 = result.getString("address2")

        val tel = result.getString("tel")

        val holiday = result.getString("holiday")

        val businessHours = result.getString("business_hours")

        val piriod =  piriod(card)

        val comment = benefit.first

        val benefitList = benefitList(benefit.second)

        val shopInfo = ShopInfoModel(emergency, imageList, imageDetail, shopName
                , catchPhrase, address, address2, tel, holiday, businessHours, piriod
                , comment, benefitList)

        onResponse( shopInfo )

        return result
    }

    /**
     * Pairs the localized expiration-type label with the raw month string from card.expiration.
     */
    private fun piriod(root: JSONObject): Pair<String, String> {

        val expiration = root.getJSONObject("expiration")

        val type = expiration.getString("type")

        val piriodType = piriodIsType(type, this)

        val piriodText = expiration.getString("month")

        return Pair(piriodType, piriodText)
    }

    /**
     * Types "1" and "2" each select their own label, and any other value falls back to a third;
     * with a null context the function returns an empty string.
     */
    private fun piriodIsType(type: String, reqeust: PostManagerShopInfoReqeust): String {
        return when( type ) {

            "1" -> reqeust.context?.getString(R.string.text_148) ?: return ""
            "2" -> reqeust.context?.getString(R.string.text_149) ?: return ""
            else -> reqeust.context?.getString(R.string.text_147) ?: return ""
        }
    }

    private fun benefit(root: JSONObject): Pair<String, JSONArray> = Pair(root.getString("text"), root.getJSONArray("stage"))


    /**
     * Fills entries from the stage array and then pads to five. For example, two stages give
     * entries 1 to 2 from the data plus entries 3 to 5 as placeholders with point "0" and empty
     * text.
     */
    private fun benefitList(array: JSONArray): MutableList<Triple<String, String, String>> {

        val benefitList = mutableListOf<Triple<String, String, String>>()

        benefitListAdd(array, benefitList, this)

        benefitListIsEmptyAdd(benefitList, this)

        return benefitList
    }


    private fun benefitListIsEmptyAdd(list: MutableList<Triple<String, String, String>>, reqeust: PostManagerShopInfoReqeust) {


        if(5 - list.size != 0) {

            // Placeholder numbers continue from list.size + 1 so labels stay sequential; with more
            // than five stages the check passes but the range is empty, so every entry is kept and
            // none is added.
            for( i in list.size + 1 .. 5 ) {

                list.add(Triple(reqeust.context?.getString(R.string.text_153, i.toString()) ?: "", "0", ""))
            }
        }
    }


    private fun benefitListAdd(array: JSONArray, list: MutableList<Triple<String, String, String>>, reqeust: PostManagerShopInfoReqeust) {

        val length = array.length()

        for(i in 0 until length) {

            val stage = array.getJSONObject(i)

            // Stage labels are 1-based, formatting i + 1 into the text_153 resource.
            val stageName = reqeust.context?.getString(R.string.text_153, (i + 1).toString()) ?: ""

            val point = stage.getString("point")

            val description = stage.getString("text")

            list.add(Triple(stageName, point, description))
        }
    }

    /**
     * Only the string "1" counts as an emergency; any other value, including "0", gives false.
     */
    private fun isEmergency(root: JSONObject): Boolean {

        return root.getString("emergency") == "1"
    }
}
