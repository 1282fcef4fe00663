/*
 * Runs a staff screen for composing and sending a push message to a chosen set of recipients, with
 * the shared state kept in shop.staff. onShow resets the selection for the mode given by a string
 * resource id and fetches remaining time, send count and history in sequence before the screen is
 * shown. onSetup then renders those values and shows the mode's controls: a two-date repeat range,
 * four loyal switches, or an individual list. Every change to the selection fetches the send count
 * again. The send button copies title and body into shop.staff, asks for confirmation and posts
 * the whole staff object.
 */
package jp.co.norratro.mosta.view.fragment.staff.push

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetHistoryPushListRequest
import jp.co.norratro.mosta.api.get.GetPushRemainingTimeRequest
import jp.co.norratro.mosta.api.get.GetPushSendCountRequest
import jp.co.norratro.mosta.api.post.PostManagerPushReqeust
import jp.co.norratro.mosta.tool.Bitmap
import jp.co.norratro.mosta.tool.Html
import jp.co.norratro.mosta.tool.Keyboard
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.CameraDialog
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.recycler.adapter.HistoryPushAdapter

import kotlinx.android.synthetic.main.fragment_staff_push_manager.view.*

class StaffPushManagerFragment :
    MostaFragment(R.layout.fragment_staff_push_manager) {

    // Loads remaining time, then send count, then history, strictly one after another. The
    // progress bar stays up until the last response, and only then is the screen shown under the
    // string of tag. restoreFlag is passed on unchanged.
    fun onShow(tag: Int,
               context: Context?,
               restoreFlag: Boolean = false,
               targetList: List<String>? = null) {
        ProgressBar.show()
        // The mode's part of shop.staff is reset before any request starts, so the send count
        // fetched in the chain already reflects the fresh selection.
        applyUseData(tag, targetList)
        getPushRemainingTimeRequest(
            onResponse = { getPushSendCountRequest(
                onResponse = { getHistoryPushListRequest(
                    onResponse = {
                        ProgressBar.hidden()
                        onShow(
                            context,
                            R.id.activity_main_container_top,
                            context?.getString(tag),
                            restoreFlag = restoreFlag
                        )
                    },
                    tag = tag,
                    context = context
                ) },
                context = context
            ) },
            context = context
        )
    }

    // Only text_75, text_76 and text_123 change anything; any other id, including text_74, leaves
    // shop.staff untouched. For text_123 the list is copied with toMutableList, so later edits do
    // not reach the caller's list, and a null targetList leaves pushIndividualList null.
    private fun applyUseData(
        tag: Int?,
        targetList: List<String>?
    ) = when(tag) {
        R.string.text_75 -> shop.staff.initRepeatDete()
        R.string.text_76 -> shop.staff.initLoyalList()
        R.string.text_123 -> {
            shop.staff.initIndividualList()
            shop.staff.pushIndividualList = targetList?.toMutableList()
        }
        else -> null
    }

    // Maps the fragment's tag string back to its resource id. text_123 is not listed and would
    // fall through to text_74, but onRestore never calls this in that mode.
    private fun resolveTag(): Int = when(tag) {
        context?.getString(R.string.text_75) -> R.string.text_75
        context?.getString(R.string.text_76) -> R.string.text_76
        else -> R.string.text_74
    }

    override fun onRestore() {
        // Individual mode is not reloaded on restore and goes back one step instead. Every other
        // mode runs the full three-request chain again with restoreFlag true.
        if (tag != context?.getString(R.string.text_123))
            onShow(resolveTag(), context, restoreFlag = true)
        else Transition.back(context, 1)
    }

    override fun onResult(intent: Intent?) {
        // A result without an image keeps the photo already chosen.
        val data = intent?.data ?: return
        ProgressBar.show()
        activity?.runOnUiThread {
            // The picked URI is turned into a file stored as the photo to post, while the view
            // shows it straight from the URI.
            shop.staff.pushPhotoFile = with(Bitmap) { data.toFile(context) }
            view!!.staff_push_manager_image.visibility = View.VISIBLE
            view!!.staff_push_manager_image.setImageURI(data)
            ProgressBar.hidden()
        }.let {
            // runOnUiThread is reached through activity?, so with no activity the block never runs
            // and the result is null. The progress bar is then hidden here so it does not stay up.
            if (it == null) ProgressBar.hidden()
        }
    }

    // setSendCount runs before isShowLayout, so in the repeat, loyal and individual modes the
    // count text is then replaced by "0" or the count picked.
    override fun onSetup() = activity?.runOnUiThread {
        // The text_85 string built in getPushRemainingTimeRequest is rendered through the Html
        // helper.
        view!!.staff_push_manager_remaining_time.let {
            with(Html) { it.html(shop.staff.pushRemainingTime) }
        }
        setSendCount(shop.staff.pushSendSize)
        isShowLayout()
        editText()
        button()
        // The history adapter reads shop.staff.historyList, which the last request of onShow
        // filled.
        pushHistoryList()
    }

    private fun showRepeatLayout() {
        if (getString(R.string.text_75) == tag) {
            // Today is read in Tokyo time and parsed back with a formatter in the device's default
            // zone, giving midnight of that calendar day. Picked dates are parsed the same way, so
            // their differences are whole days.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
            ("${calendar.get(Calendar.YEAR)}-" +
                    "${calendar.get(Calendar.MONTH)+1}-" +
                    calendar.get(Calendar.DATE))
                .let { SimpleDateFormat("yyyy-MM-dd").parse(it) }
                .let { today ->
                    view!!.staff_push_manager_repeat_button_01.setOnClickListener {
                        // Button 01 sets the first value of pushRepeatDate and keeps the second
                        // value, or uses "0" when no pair exists yet; button 02 below mirrors this
                        // for the second value. The picker opens on today's Tokyo date and reports
                        // a zero-based month, hence month+1. A pick three days before today stores
                        // "3", and a pick two days after stores "-2".
                        DatePickerDialog(
                            it.context, { _, year, month, day ->
                                ProgressBar.show()
                                "$year-${month+1}-$day".let {
                                    view!!.staff_push_manager_repeat_button_01.text = it
                                    shop.staff.pushRepeatDate = Pair(
                                        daysBetween(
                                            SimpleDateFormat("yyyy-MM-dd").parse(it),
                                            today
                                        ),
                                        shop.staff.pushRepeatDate?.second ?: "0"
                                    )
                                }
                                // The count is fetched again because the request is given
                                // shop.staff, which now holds the new range.
                                getPushSendCountRequest(
                                    onResponse = {
                                        ProgressBar.hidden()
                                        setSendCount(shop.staff.pushSendSize)
                                    },
                                    context = context
                                )
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE)
                        ).show()
                    }
                    view!!.staff_push_manager_repeat_button_02.setOnClickListener {
                        DatePickerDialog(
                            it.context, { _, year, month, day ->
                                ProgressBar.show()
                                "$year-${month+1}-$day".let {
                                    view!!.staff_push_manager_repeat_button_02.text = it
                                    shop.staff.pushRepeatDate = Pair(
                                        shop.staff.pushRepeatDate?.first ?: "0",
                                        daysBetween(
                                            SimpleDateFormat("yyyy-MM-dd").parse(it),
                                            today
                                        )
                                    )
                                }
                                getPushSendCountRequest(
                                    onResponse = {
                                        ProgressBar.hidden()
                                        setSendCount(shop.staff.pushSendSize)
                                    },
                                    context = context
                                )
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE)
                        ).show()
                    }
                    view!!.staff_push_manager_repeat_check_box.let {
                        // The flag starts from the box's state at setup. A click fetches the count
                        // again only once a date has been picked, because pushRepeatDate stays
                        // null until then.
                        shop.staff.pushRepeatFlag = it.isChecked
                        it.setOnClickListener {
                            shop.staff.pushRepeatFlag =
                                view!!.staff_push_manager_repeat_check_box.isChecked
                            if (shop.staff.pushRepeatDate != null) {
                                ProgressBar.show()
                                getPushSendCountRequest(
                                    onResponse = {
                                        ProgressBar.hidden()
                                        setSendCount(shop.staff.pushSendSize)
                                    },
                                    context = context
                                )
                            }
                        }
                    }
                    view!!.staff_push_manager_repeat_layout
                        .visibility = View.VISIBLE
                    // The count shows "0" until a date is picked, overriding the value
                    // setSendCount wrote during onSetup.
                    view!!.staff_push_manager_send_count.text =
                        getString(R.string.text_86, "0")
                }
        } else view!!.staff_push_manager_repeat_layout
            .visibility = View.GONE
    }

    // Subtracts d1 from d2, so with today passed as d2, past picks come out positive. Division by
    // 86,400,000 ms truncates toward zero, for example 259,200,000 / 86,400,000 = 3.
    private fun daysBetween(d1: Date, d2: Date): String =
        ((d2.time - d1.time) / (1000 * 60 * 60 * 24))
            .toInt().toString()

    private fun showLoyalLayout() {
        if (getString(R.string.text_76) == tag) {
            // This order gives indices 0 to 3 of pushLoyalList, and loyalMessage uses the same
            // order for its labels.
            initSwitches(
                mutableListOf(
                    view!!.staff_push_manager_loyal_gold_switch,
                    view!!.staff_push_manager_loyal_silver_switch,
                    view!!.staff_push_manager_loyal_bronze_switch,
                    view!!.staff_push_manager_loyal_other_switch
                )
            )
            view!!.staff_push_manager_loyal_layout
                .visibility = View.VISIBLE
            // The count starts at "0" because every switch is reset to off.
            view!!.staff_push_manager_send_count
                .text = getString(R.string.text_86, "0")
        } else view!!.staff_push_manager_loyal_layout
            .visibility = View.GONE
    }

    private fun updateLoyalSendCount(isChecked: Boolean, index: Int) {
        ProgressBar.show()
        // If pushLoyalList is null the set is skipped, but the count is still requested.
        shop.staff.pushLoyalList?.set(index, if (isChecked) "1" else "0")
        getPushSendCountRequest(
            onResponse = {
                ProgressBar.hidden()
                setSendCount(shop.staff.pushSendSize)
            },
            context = context
        )
    }

    private fun initSwitches(switches: List<SwitchCompat>) = switches.forEachIndexed { index, it ->
        it.isChecked = false
        it.setOnCheckedChangeListener { _, isChecked ->
            updateLoyalSendCount(isChecked, index)
        }
    }

    // Individual mode hides remaining time and history and counts the members picked.
    private fun showIndividualLayout() = if (getString(R.string.text_123) == tag) {
        view!!.staff_push_manager_remaining_time
            .visibility = View.GONE
        view!!.staff_push_manager_history_layout
            .visibility = View.GONE
        view!!.staff_push_manager_send_count
            .text = getString(R.string.text_86, shop.staff.getPushSendSize().toString())
    } else null

    // Each helper checks tag on its own. The repeat and loyal helpers hide their layout when their
    // mode is not active, so the default text_74 mode shows neither and keeps the count fetched by
    // onShow.
    private fun isShowLayout() {
        showRepeatLayout()
        showLoyalLayout()
        showIndividualLayout()
    }

    private fun titleEditText() = view!!.staff_push_manager_title.also {
        // The counter first shows the current length and is then updated with the count the
        // Keyboard listener passes on each change.
        view!!.staff_push_manager_title_count.text =
            getString(
                R.string.text_63_3,
                (view!!.staff_push_manager_title.text.length.toString())
            )
        with(Keyboard) {
            it.changeTextListener(
                onChangeCount = { text ->
                    view!!.staff_push_manager_title_count.text =
                        getString(R.string.text_63_3, text)
                }
            )
        }
    }

    // Same pattern as the title field, using text_63_4 and the body counter.
    private fun bodyEditText() = view!!.staff_push_manager_body.also {
        view!!.staff_push_manager_body_count.text =
            getString(
                R.string.text_63_4,
                (view!!.staff_push_manager_body.text.length.toString())
            )
        with(Keyboard) {
            it.changeTextListener(
                onChangeCount = { text ->
                    view!!.staff_push_manager_body_count.text =
                        getString(R.string.text_63_4, text)
                }
            )
        }
    }

    private fun editText() {
        titleEditText()
        bodyEditText()
    }

    private fun cameraButton() {
        view!!.staff_push_manager_camera_button.setOnClickListener {
            showCameraDialog()
        }
    }

    private fun folderButton() {
        view!!.staff_push_manager_folder_button.setOnClickListener {
            transitionImageFolder()
        }
    }

    private fun loyalMessage(): String {
        var message = ""
        val titleList = mutableListOf(
            R.string.dialog_text_17,
            R.string.dialog_text_18,
            R.string.dialog_text_19,
            R.string.text_81
        )
        // Adds one label per "1" entry, each ending in <br>. For example, ["1","0","1","0"] gives
        // the dialog_text_17 and dialog_text_19 strings on separate lines, and no "1" entries give
        // an empty string.
        shop.staff.pushLoyalList?.forEachIndexed { index, isCheck ->
            if (isCheck == "1")
                message += "${getString(titleList[index])}<br>"
        }
        return message
    }

    // Compares the fragment's tag string. Repeat mode fills in the send size and both day values,
    // loyal and individual modes share dialog_text_15_4 with loyalMessage, and any other mode gets
    // dialog_text_15_2 with the size only.
    private fun dialogMessage(tag: String?) = if (tag == getString(R.string.text_75)) {
        getString(
            R.string.dialog_text_15_3,
            shop.staff.getPushSendSize(),
            shop.staff.pushRepeatDate?.first,
            shop.staff.pushRepeatDate?.second
        )
    } else if (tag == getString(R.string.text_76) || tag == getString(R.string.text_123))
            getString(R.string.dialog_text_15_4, loyalMessage(), shop.staff.getPushSendSize())
        else getString(R.string.dialog_text_15_2, shop.staff.getPushSendSize())

    private fun sendButton() {
        view!!.staff_push_manager_send_button.setOnClickListener {
            view?.let { with(Keyboard) { it.hiddenKeyboard() } }
            // Title and body are copied into shop.staff before the dialog opens, because the post
            // request reads them from there.
            shop.staff.pushTitle = view!!.staff_push_manager_title.text.toString()
            shop.staff.pushBody = view!!.staff_push_manager_body.text.toString()
            ConfirmDialog(
                bodyText = dialogMessage(tag),
                agreeText = getString(R.string.text_55),
                onAgree = {
                    ProgressBar.show()
                    postPushManagerReqeust {
                        ProgressBar.hidden()
                        // After the post responds, a second dialog reports the send size, and
                        // agreeing to it goes back two steps.
                        ConfirmDialog(
                            bodyText = getString(
                                R.string.dialog_text_16,
                                shop.staff.getPushSendSize()
                            ),
                            onAgree = { Transition.back(context, 2) }
                        ).onShow(childFragmentManager)
                    }
                },
                showCancelButtonFlag = true
            ).onShow(childFragmentManager)
        }
    }

    private fun button() {
        cameraButton()
        folderButton()
        sendButton()
    }

    private fun pushHistoryList(): RecyclerView = this.view!!.staff_push_manager_history_list
        .apply {
            // Tapping a history item opens the preview screen for that item's push id, under the
            // text_114 tag.
            adapter = HistoryPushAdapter(
                onClickItem = {
                    StaffPushPreviewFragment().onShow(
                        tag = context?.getString(R.string.text_114),
                        pushId = it,
                        context = context
                    )
                },
                list = shop.staff.historyList
            )
        }

    // Count updates arrive from request callbacks, so the write is posted to the UI thread. Called
    // on the UI thread, runOnUiThread runs it at once.
    private fun setSendCount(count: String) = activity?.runOnUiThread {
        view!!.staff_push_manager_send_count.let {
            it.text = getString(R.string.text_86, count)
        }
    }

    // The camera result replaces the stored photo file and shows the bitmap, and the permission
    // request code ties the camera request to this screen.
    fun showCameraDialog() = CameraDialog(
        onPicture = { photoImage, file ->
            activity?.runOnUiThread {
                shop.staff.pushPhotoFile = file
                view!!.staff_push_manager_image.setImageBitmap(photoImage)
                view!!.staff_push_manager_image.visibility = View.VISIBLE
            }
        }
    ).show(context, childFragmentManager, Permission.REQUEST_CODE_CAMERA_STAFF_PUSH_MANAGER)

    private fun getPushRemainingTimeRequest(
        onResponse: () -> Unit,
        context: Context?
    ) {
        // The date and remaining count are formatted with text_85, giving "" when context is null.
        // The result is stored before the next step of the chain runs.
        GetPushRemainingTimeRequest(
            onResponse = { date, restCount ->
                shop.staff.pushRemainingTime = context?.getString(
                    R.string.text_85,
                    date,
                    restCount
                ) ?: ""
                onResponse()
            },
            staff = shop.staff,
            context = context
        )
    }

    private fun getPushSendCountRequest(
        onResponse: () -> Unit,
        context: Context?
    ) {
        // Stores the returned count string as pushSendSize, then hands control to the caller,
        // which usually displays it with setSendCount.
        GetPushSendCountRequest(
            onResponse = {
                shop.staff.pushSendSize = it
                onResponse()
            },
            staff = shop.staff,
            context = context
        )
    }

    private fun getHistoryPushListRequest(
        onResponse: () -> Unit,
        tag: Int,
        context: Context?
    ) {
        // The history list is requested for the current mode's tag and replaces
        // shop.staff.historyList.
        GetHistoryPushListRequest(
            onResponse = {
                shop.staff.historyList = it
                onResponse()
            },
            tag = tag, context = context
        )
    }

    // The post is given the whole staff object, so it carries whatever this screen stored there,
    // such as title, body, photo file and mode selection.
    private fun postPushManagerReqeust(
        onResponse: () -> Unit
    ) = PostManagerPushReqeust(
        onResponse = onResponse,
        staff = shop.staff,
        context = context
    )
}
