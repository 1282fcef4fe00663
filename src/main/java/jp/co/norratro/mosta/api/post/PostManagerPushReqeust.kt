/*
 * Builds a multipart push-notification request from one StaffModel and submits it through Request
 * in the init block. isPush picks the endpoint from whichever targeting field of the model is
 * non-null, and post fills the form parts from those same fields, so both read the same model
 * state. Subject and body are sent every time, and a photo file is attached as an image part when
 * present.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.StaffModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PostManagerPushReqeust(onResponse: () -> Unit,staff: StaffModel, context: Context?) {

    init {

        Request(
                onResponse = {  onResponse() },
                api = isPush(staff),
                body = post(staff),
                context = context
        )
    }

    /**
     * The checks run in order, so the first non-null among pushRepeatDate, pushLoyalList and
     * pushIndividualList picks the endpoint; with none set, the push goes to the all endpoint.
     */
    private fun isPush(staff: StaffModel): String {

        return when {

            staff.pushRepeatDate != null -> "/api/shop_admin/push/revisit"

            staff.pushLoyalList != null -> "/api/shop_admin/push/loyal"

            staff.pushIndividualList != null -> Param.POST_PUSH_INDIVIDUAL

            else -> "/api/shop_admin/push/all"
        }
    }

    /**
     * Unlike isPush, post adds parts for every non-null targeting field, so a model with several
     * of them set sends all of those parts to the single endpoint chosen above.
     */
    private fun post(staff: StaffModel): MultipartBody {

        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)

        multipart.addFormDataPart("subject", staff.pushTitle)

        multipart.addFormDataPart("body", staff.pushBody)

        val pushPhotoFile = staff.pushPhotoFile

        if( pushPhotoFile != null ) {

            multipart.addFormDataPart("image"
                    , pushPhotoFile.name
                    , RequestBody.create( "image/jpg".toMediaTypeOrNull(), pushPhotoFile)
            )
        }

        val pushRepeatDate = staff.pushRepeatDate

        if( pushRepeatDate != null ) {

            // The first and second values of pushRepeatDate go out as from and to.
            multipart.addFormDataPart("from", pushRepeatDate.first)

            multipart.addFormDataPart("to", pushRepeatDate.second)

            // The inclusion_flag part is added only together with a repeat date.
            multipart.addFormDataPart("inclusion_flag", isRepeatFlag(staff.pushRepeatFlag))
        }

        val pushLoyalList = staff.pushLoyalList

        if(pushLoyalList != null) {

            // Indices 0 to 3 are read by position as gold, silver, bronze and other, so a list
            // with fewer than four entries throws here.
            multipart.addFormDataPart("gold", pushLoyalList[0])

            multipart.addFormDataPart("silver", pushLoyalList[1])

            multipart.addFormDataPart("bronze", pushLoyalList[2])

            multipart.addFormDataPart("other", pushLoyalList[3])
        }

        val pushIndividualList = staff.pushIndividualList

        if( pushIndividualList != null ) {

            for(i in pushIndividualList.indices) {

                // Each member is sent under the same repeated member_list[] key, one part per
                // entry; an empty list adds no parts but still selects the individual endpoint.
                multipart.addFormDataPart("member_list[]", pushIndividualList[i])
            }
        }


        return multipart.build()
    }

    /**
     * Encodes the Boolean as "1" or "0" for the inclusion_flag part.
     */
    private fun isRepeatFlag(repeatFlag: Boolean): String = if(repeatFlag) "1" else "0"
}
