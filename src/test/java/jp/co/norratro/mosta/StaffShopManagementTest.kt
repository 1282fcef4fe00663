/*
 * Drives the staff side of the app end to end under Robolectric against the MostaServer
 * replacement, checking both what each screen shows and what MostaServer.state recorded. Each test
 * logs in through staffMenu and then reaches one staff screen by tapping. A tap settles for half a
 * second, and idle or waitText then run the main looper until requests answer, so a check placed
 * after them sees the server's reply. The gallery, camera and browser lie outside the app, so the
 * tests hand back their results through Robolectric shadows or the MediaStoreStandIn provider. The
 * checks rely on the server's seed data: card points, shop "1", its images and its news.
 */
package jp.co.norratro.mosta

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.CameraDialog
import jp.co.norratro.mosta.view.fragment.staff.StaffShopInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import stubs.server.MostaServer

/** The staff menu's point use, member details, shop news, shop info, terms, admin news and hand-offs. */
@RunWith(MostaRunner::class)
class StaffShopManagementTest {
    /** Waits until the app's progress bar is down: its requests have answered. */
    private fun idle(a: MostaActivity) =
        assertTrue(TestApp.waitFor { TestApp.views(a.window.decorView).filterIsInstance<ProgressBar>().none { it.visibility == View.VISIBLE } })
    /**
     * Polls TestApp.waitFor's default 15 seconds for a substring match in any shown text, screen
     * or dialog, and fails with the awaited text as its message.
     */
    private fun waitText(a: MostaActivity, text: String) = assertTrue(text, TestApp.waitFor { TestApp.texts(a).any { it.contains(text) } })

    /** Logs in through the app's staff login screen as owner at mosta-cafe and waits for the staff menu. */
    private fun staffMenu(): MostaActivity {
        // home has already reset the server to its seed state and closed the startup refusal
        // dialog, so every login starts from a fresh top screen.
        val a = TestApp.home()
        TestApp.tap(a, R.id.menu)
        TestApp.tap(a, "スタッフログイン")
        TestApp.type(a, R.id.staff_login_code_button, "mosta-cafe")
        TestApp.type(a, R.id.staff_login_id_button, "owner")
        TestApp.type(a, R.id.staff_login_password_button, "cafe1234")
        TestApp.tap(a, R.id.shop_login_save_switch)
        TestApp.tap(a, R.id.staff_login_button)
        // This text appears only once the login has answered and the staff menu stands, so callers
        // may tap menu buttons right away.
        waitText(a, "店舗QRコード")
        return a
    }

    /**
     * Waiting for "特典5" makes sure the shop's data has loaded into the screen before any edit
     * dialog is opened.
     */
    private fun shopInfo(a: MostaActivity) { TestApp.tap(a, R.id.staff_menu_info_button); waitText(a, "特典5") }

    /**
     * single throws when no card, or more than one, has that number, so a change in the seed data
     * fails loudly here.
     */
    private fun card(memberNo: String) = MostaServer.state.cards.single { it.memberNo == memberNo }

    /** Opens the use screen for [memberNo] and waits for its lookup. */
    private fun useScreen(memberNo: String): MostaActivity = staffMenu().also { a ->
        TestApp.tap(a, R.id.staff_menu_use_button)
        // The text change alone starts the lookup, with no button tap; idle then waits for the
        // progress bar it raises.
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText(memberNo)
        idle(a)
    }

    /**
     * A stage counts as chosen when its shown label ends with "無料" and has a background, so an
     * empty list means no stage is chosen.
     */
    private fun selected(a: MostaActivity) = TestApp.allViews(a).filter { it.isShown }.filterIsInstance<TextView>().filter { it.text.endsWith("無料") && it.background != null }.map { it.text.toString() }

    /**
     * The first confirm tap agrees to the send, the wait catches the result message ending
     * "しました。", and the second tap closes that result dialog.
     */
    private fun send(a: MostaActivity) {
        TestApp.tap(a, R.id.staff_point_manager_send_button)
        TestApp.tap(a, R.id.confirm_agree_button)
        assertTrue(TestApp.waitFor { TestApp.texts(a).any { it.endsWith("しました。") } })
        TestApp.tap(a, R.id.confirm_agree_button)
        idle(a)
    }

    @Test
    fun usingPointsForABenefitTakesTheChosenStageOffTheMembersPoints() {
        val a = useScreen("10000002")                       // 7 points: only the 5-point stage is in reach
        // The 10-point stage is out of reach at 7 points, so the tap must choose nothing.
        TestApp.tap(a, "10P ケーキセット無料")
        assertEquals(emptyList<String>(), selected(a))
        TestApp.tap(a, "5P ドリンク1杯無料")
        assertEquals(listOf("5P ドリンク1杯無料"), selected(a))
        send(a)
        val stamp = card("10000002").stamps.last()
        // The server's latest stamp records kind "use", 5 points and the stage as the string "1".
        assertEquals(listOf("use", "5", "1"), listOf(stamp.kind, stamp.point.toString(), stamp.stage))
        // 7 points minus the 5-point stage leaves 2, as the server's balance of the card computes.
        assertEquals(2, MostaServer.state.balance(card("10000002")))
        assertTrue(TestApp.texts(a).contains("特典利用"))
        TestApp.tap(a, "5P ドリンク1杯無料")                         // now out of reach
        assertEquals(emptyList<String>(), selected(a))
    }

    @Test
    fun aStageChosenAgainAfterTheMemberIsLookedUpAgainGoesOutAsThatStage() {
        val a = useScreen("10000001")                       // 27 points: every stage in reach
        TestApp.tap(a, "5P ドリンク1杯無料")
        // Clearing and retyping the number runs the lookup a second time, which rebuilds the stage
        // list under the earlier choice.
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText("")
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText("10000001")
        idle(a)
        assertTrue(selected(a).none { it.startsWith("10P") })   // the choice did not move on to the next stage
        TestApp.tap(a, "10P ケーキセット無料")
        assertEquals(listOf("10P ケーキセット無料"), selected(a))
        send(a)
        val stamp = card("10000001").stamps.last()
        // Stage "2" with 10 points shows that the send used the tap made after the new lookup.
        assertEquals(listOf("use", "10", "2"), listOf(stamp.kind, stamp.point.toString(), stamp.stage))
    }

    @Test
    fun aMembersNumberNameAndRemarksAreSavedWithASend() {
        val a = staffMenu()
        TestApp.tap(a, R.id.staff_menu_charge_button)
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText("10000004")
        // The lookup fills the name from the server's card, and waiting for it keeps its late
        // answer from overwriting the edits below.
        assertTrue(TestApp.waitFor { TestApp.find<EditText>(a, R.id.staff_point_manager_user_name).text.toString() == "鈴木一郎" })
        TestApp.find<EditText>(a, R.id.staff_point_manager_user_number).setText("C-004")
        TestApp.find<EditText>(a, R.id.staff_point_manager_user_name).setText("鈴木 一郎")
        TestApp.find<EditText>(a, R.id.staff_point_manager_user_remarks).setText("モーニング派")
        send(a)
        val card = card("10000004")
        // The three edited fields land in the card's customUserId, userName and comment.
        assertEquals(listOf("C-004", "鈴木 一郎", "モーニング派"), listOf(card.customUserId, card.userName, card.comment))
    }

    @Test
    fun aShopNewsItemIsPostedAndShownFirstInTheHistoryWithItsLengthCounted() {
        val a = staffMenu()
        TestApp.tap(a, R.id.staff_menu_notice_button)
        // The seed news item's text marks the history as loaded.
        waitText(a, "6月は毎週金曜日にポイント2倍！")
        TestApp.find<EditText>(a, R.id.staff_notice_body).setText("今週末は全品10%オフ")
        // The counter counts characters: 今週末は全品 is 6, "10%" is 3 and オフ is 2, so 11.
        assertEquals("11文字", TestApp.find<TextView>(a, R.id.staff_notice_title_count).text.toString())
        TestApp.tap(a, R.id.staff_notice_send_button)
        TestApp.tap(a, R.id.confirm_agree_button)
        waitText(a, "お知らせを配信しました。")
        TestApp.tap(a, R.id.confirm_agree_button)
        idle(a)
        // The server appends the new item at the end of shop "1"'s news list.
        assertEquals("今週末は全品10%オフ", MostaServer.state.shops["1"]!!.news.last().text)
        val history = TestApp.texts(a).dropWhile { it != "お知らせ内容" }    // the header row, then each item's date and text, newest first
        // Index 0 is the header, 1 the newest item's date and 2 its text.
        assertEquals("今週末は全品10%オフ", history[2])
    }

    @Test
    fun shopInfoTextFieldsAreSavedThroughTheirEditDialogsAndShown() {
        val a = staffMenu()
        shopInfo(a)
        val fields = listOf(R.id.staff_shop_info_shop_name_button, R.id.staff_shop_info_outline_button, R.id.staff_shop_info_area_01_button,
            R.id.staff_shop_info_area_02_button, R.id.staff_shop_info_tel_button, R.id.staff_shop_info_holiday_button,
            R.id.staff_shop_info_time_button, R.id.staff_shop_info_condition_button)
        val values = listOf("カフェ・モスタ 新館", "季節のタルト始めました", "東京都渋谷区神南4-5-6", "2F", "03-9999-0000", "日曜日", "9:00〜21:00", "500円で1ポイント")
        // The idle after each field waits for that field's save before the next edit dialog opens.
        fields.zip(values).forEach { (button, value) -> TestApp.type(a, button, value); idle(a) }
        assertTrue(TestApp.texts(a).containsAll(values))
        val shop = MostaServer.state.shops["1"]!!
        // The eight values map in order to name, catch, address, address2, tel, holiday, hours and
        // bonusText.
        assertEquals(values, listOf(shop.name, shop.catch, shop.address, shop.address2, shop.tel, shop.holiday, shop.hours, shop.bonusText))
    }

    /**
     * The number list is a RecyclerView that holds views only near its scroll position, so
     * scrolling to n and settling first makes row n's text findable.
     */
    private fun pick(a: MostaActivity, n: Int) {
        TestApp.find<RecyclerView>(a, R.id.dialog_select_number_list).scrollToPosition(n)
        TestApp.settle()
        TestApp.tap(a, n.toString())
        idle(a)
    }

    @Test
    fun shopInfoBenefitStagesCardPeriodAndEmergencySwitchAreSaved() {
        val a = staffMenu()
        shopInfo(a)
        // Every benefit item reuses the same child ids, so those children are looked up inside
        // this fourth item.
        val stage4 = TestApp.find<View>(a, R.id.staff_shop_info_benefit_item_04)
        // performClick on the item's own child is used, since find would return the last shown
        // view with that id, which belongs to another stage.
        stage4.findViewById<View>(R.id.staff_shop_info_benefit_point).performClick(); TestApp.settle()
        pick(a, 30)
        stage4.findViewById<View>(R.id.staff_shop_info_benefit_name).performClick(); TestApp.settle()
        TestApp.find<EditText>(a, R.id.dialog_edit_text).setText("ペアチケット")
        TestApp.tap(a, R.id.dialog_edit_text_agree_button)
        idle(a)
        assertEquals(listOf("30", "ペアチケット"), listOf(R.id.staff_shop_info_benefit_point_text, R.id.staff_shop_info_benefit_name_text)
            .map { stage4.findViewById<TextView>(it).text.toString() })
        val shop = MostaServer.state.shops["1"]!!
        // stages is zero-based, so index 3 is the fourth stage.
        assertEquals(listOf(30, "ペアチケット"), listOf(shop.stages[3].point, shop.stages[3].text))

        TestApp.tap(a, "発行日から")
        assertTrue(TestApp.texts(a).contains("有効期限（発行日から）"))
        // Picking 3 in the period dialog saves expirationType 1 with expirationMonth 3.
        pick(a, 3)
        assertEquals(listOf(1, 3), listOf(shop.expirationType, shop.expirationMonth))
        assertTrue(TestApp.texts(a).contains("3ヶ月"))
        // Choosing no limit sets expirationType back to 0, and no month text stays on screen.
        TestApp.tap(a, "無期限")
        idle(a)
        assertEquals(0, shop.expirationType)
        assertTrue(TestApp.texts(a).none { it.endsWith("ヶ月") })

        // The emergency switch saves on its own tap; idle waits for that request.
        TestApp.tap(a, R.id.staff_shop_info_emergency_switch)
        idle(a)
        assertTrue(shop.emergency)
    }

    /** Taps a photo's folder button; the gallery is outside the app, so the test hands back its result: [name] from the media store. */
    private fun pickPhoto(a: MostaActivity, button: Int, name: String) {
        TestApp.tap(a, button)
        // Robolectric records the started pick intent instead of opening a gallery, and the test
        // answers it itself.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The seed JPEG of shop 3 gives the app real image bytes to decode; MediaStoreStandIn
        // serves the file by this name.
        File(a.cacheDir, name).writeBytes(MostaServer.state.images["/img/shop/3/main_xxhdpi.jpg"]!!)
        // The result's data is a media-store URI whose last segment is the cache file's name.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name)))
        idle(a)
    }

    @Test
    fun listAndMainPhotosPickedFromAFolderAreUploadedServedBackAndShown() {
        val a = staffMenu()
        shopInfo(a)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        pickPhoto(a, R.id.staff_shop_info_image_list_folder_button, "list.jpg")
        pickPhoto(a, R.id.staff_shop_info_image_detail_folder_button, "main.jpg")
        val images = listOf(R.id.staff_shop_info_image_list, R.id.staff_shop_info_image_detail)
        assertTrue(images.all { TestApp.find<ImageView>(a, it).drawable != null })
        val shop = MostaServer.state.shops["1"]!!
        val server = MostaServer.state.images
        // Uploads get new paths with list- and main- prefixes, apart from the seed paths.
        assertTrue(shop.imageList.startsWith("/img/shop/1/list-") && shop.imageMain.startsWith("/img/shop/1/main-"))
        // Each stored path plus "_xxhdpi.jpg" is the key under which the server serves the image.
        assertTrue(listOf(shop.imageList, shop.imageMain).all { server[it + "_xxhdpi.jpg"]!!.isNotEmpty() })
        server.keys.removeAll(listOf("/img/shop/1/list_xxhdpi.jpg", "/img/shop/1/main_xxhdpi.jpg"))   // only the uploads can be served now
        // Leaving and reopening the screen makes it load both photos again, so shown drawables
        // prove the uploaded paths are served.
        a.onBackPressed(); TestApp.settle()
        shopInfo(a)
        assertTrue(TestApp.waitFor { images.all { TestApp.find<ImageView>(a, it).drawable != null } })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // decodes for real: the legacy mode makes a bitmap of any bytes
    fun aFolderResultWithoutAnImageSendsNothingAndKeepsTheShownPhoto() {
        val a = staffMenu()
        shopInfo(a)
        val list = TestApp.find<ImageView>(a, R.id.staff_shop_info_image_list)
        // The seed photo must be shown before the results, so the final check tells whether it was
        // kept.
        assertTrue(TestApp.waitFor { list.drawable != null })
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        File(a.cacheDir, "note.jpg").writeText("no image")
        // One result carries no data, and the other points to a file holding text rather than an
        // image; neither may change the photo.
        for (result in listOf(Intent(), Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "note.jpg")))) {
            TestApp.tap(a, R.id.staff_shop_info_image_list_folder_button)
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
            idle(a)
        }
        // Besides keeping the photo, the app raises no dialog for either result.
        assertTrue(list.drawable != null && TestApp.dialogs(a).isEmpty())
        // imageList stays at the seed path, so nothing was uploaded.
        assertEquals("/img/shop/1/list", MostaServer.state.shops["1"]!!.imageList)
    }

    @Test
    fun theCameraPermissionGrantedComesBackToTheShopInfoScreenWhichOpensItsCamera() {
        val a = staffMenu()
        shopInfo(a)
        TestApp.tap(a, R.id.staff_shop_info_image_list_camera_button)
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        // The camera is a device: the test stands in for it by stopping the camera dialog as it is attached, and notes who opened it.
        var openedBy: Fragment? = null
        // Passing true also watches child fragment managers, so a CameraDialog opened by a
        // fragment is caught.
        a.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                // Throwing before attach keeps the dialog from opening a camera; its
                // parentFragment records who opened it.
                if (f is CameraDialog) { openedBy = f.parentFragment; throw IllegalStateException("no camera") }
            }
        }, true)
        // The grant in the shadow application comes first, so a later permission check by the app
        // passes.
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        // The activity receives the result and must pass it on for the shop info fragment to open
        // its camera.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // runCatching absorbs the exception thrown from the stopped attach.
        runCatching { TestApp.settle() }
        // A dialog opened by the activity itself would have no parentFragment, so this check shows
        // that the fragment opened it.
        assertTrue(openedBy is StaffShopInfoFragment)
    }

    @Test
    fun staffTermsShowTheShopsTextAndTheSwitchTurnsTheirUseOff() {
        val a = staffMenu()
        TestApp.tap(a, R.id.staff_menu_terms_button)
        waitText(a, "第2条 ポイントの換金はできません。")
        val use = TestApp.find<SwitchCompat>(a, R.id.staff_terms_use_switch)
        // The seed shop starts with terms use on.
        assertTrue(use.isChecked)
        TestApp.tap(a, R.id.staff_terms_use_switch)
        idle(a)
        // One tap turns the use off both on screen and in the server's shop record.
        assertTrue(!use.isChecked && !MostaServer.state.shops["1"]!!.useTerms)
    }

    /** The admin-news rows: title to whether its unread badge shows. */
    private fun adminRows(a: MostaActivity) = TestApp.find<RecyclerView>(a, R.id.staff_admin_notice_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.associate {
            // Only rows laid out as children are read, and associate keeps the last row for a
            // repeated title.
            it.findViewById<TextView>(R.id.staff_operation_notice_title).text.toString() to
                (it.findViewById<View>(R.id.staff_operation_notice_badge).visibility == View.VISIBLE)
        }
    }

    @Test
    fun adminNewsListsUnreadBadgesAndAReadItemLosesItsBadge() {
        val a = staffMenu()
        TestApp.tap(a, R.id.staff_menu_admin_button)
        waitText(a, "メンテナンスのお知らせ")
        // Both seed items start unread.
        assertEquals(mapOf("個別プッシュ配信が使えるようになりました" to true, "メンテナンスのお知らせ" to true), adminRows(a))
        TestApp.tap(a, "メンテナンスのお知らせ")
        waitText(a, "6月20日 2:00〜4:00 にサーバーのメンテナンスを行います。")
        assertTrue(TestApp.texts(a).containsAll(listOf("メンテナンスのお知らせ", "2025/06/05 10:00")))
        a.onBackPressed(); TestApp.settle()
        idle(a)
        // After going back the list is shown again, and only the opened item has lost its badge.
        assertEquals(mapOf("個別プッシュ配信が使えるようになりました" to true, "メンテナンスのお知らせ" to false), adminRows(a))
    }

    /** Taps [button] and returns the address of the browser intent the app starts a second later. */
    private fun handOff(a: MostaActivity, button: Int): String {
        TestApp.tap(a, button)
        // The app opens the browser after a delay, so advancing the main looper's clock by 1100 ms
        // runs that delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // nextStartedActivity takes the intent off Robolectric's recorded queue, so each call sees
        // its own hand-off.
        return shadowOf(a).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.data.toString()
    }

    @Test
    fun theUnsupportedDevicesPdfAndTheHeadOfficeSiteOpenInTheBrowser() {
        val a = staffMenu()
        // The PDF opens through a viewer address that wraps the PDF's URL as its url parameter.
        assertEquals("http://docs.google.com/viewer?url=https://app.example/pdf/unsupported_devices_list.pdf", handOff(a, R.id.staff_menu_not_stamp_button))
        assertEquals("https://app.example/login", handOff(a, R.id.staff_menu_manager_button))
    }

    /** The device's media store, where the gallery's photos live: each image a file in the cache folder named by the URI's last segment.
     *  It takes the MIME type "image/jpg" as devices do (Robolectric's own refuses it). */
    class MediaStoreStandIn : ContentProvider() {
        override fun onCreate() = true
        /**
         * Appending the display name to the given URI makes a later openFile on the returned URI
         * find the cache file of that name.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        /**
         * Maps the URI's last segment to a file in cacheDir and opens it with the parsed mode; a
         * read of a missing file throws.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
        /**
         * The remaining operations store nothing: update reports one row, query and getType return
         * null, and delete reports zero.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri) = null
    }
}
