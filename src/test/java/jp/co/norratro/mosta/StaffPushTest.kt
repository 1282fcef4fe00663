/*
 * Robolectric tests of the staff push features, from the staff login to the shopper's notices tab.
 * Each test logs in as a user would, opens an item of the push menu, writes a title and body, and
 * sends through the confirm and done dialogs. It then checks the record the server stored: type,
 * targets, dates and ranks. Later steps reopen the history preview or turn the shop's rank
 * analysis off with analysisOff. The last test restarts the app as the targeted install and as a
 * second install, and checks the notices tab and the device notification that Push posts.
 */
package jp.co.norratro.mosta

import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.LocalDate
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Push
import jp.co.norratro.mosta.view.MostaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.MostaServer
import stubs.server.TOKYO

/** The staff's push jobs from the staff login to the shopper's notices tab. */
@RunWith(MostaRunner::class)
class StaffPushTest {

    /** Taps into a field (it takes the focus) and types. */
    private fun fill(a: MostaActivity, id: Int, text: String) = TestApp.find<EditText>(a, id).run { requestFocus(); setText(text) }

    /** The staff login as a person does it: menu → shop login → code, id, password → save switch on → login. */
    private fun staffLogin(a: MostaActivity, code: String = "mosta-cafe", id: String = "owner", password: String = "cafe1234") {
        TestApp.tap(a, "メニュー")
        TestApp.tap(a, "スタッフログイン")
        TestApp.type(a, R.id.staff_login_code_button, code)
        TestApp.type(a, R.id.staff_login_id_button, id)
        TestApp.type(a, R.id.staff_login_password_button, password)
        // The save switch is turned on by tapping its label before login.
        TestApp.tap(a, "ログイン情報を保存")
        TestApp.tap(a, "ログイン")
        // The menu's shop QR item must appear before the login counts as done.
        TestApp.see(a, "店舗QRコード")
    }

    private fun pushMenu(a: MostaActivity, item: String) {
        staffLogin(a)
        TestApp.tap(a, "プッシュ通知")
        TestApp.tap(a, item)
    }

    private fun write(a: MostaActivity, title: String, body: String) {
        fill(a, R.id.staff_push_manager_title, title)
        fill(a, R.id.staff_push_manager_body, body)
    }

    /** Send, the confirm with its [confirm] text, the done dialog with [done]; then its OK. */
    private fun send(a: MostaActivity, confirm: String, done: String) {
        TestApp.tap(a, "送信")
        TestApp.see(a, confirm)
        TestApp.tap(a, "配信する")
        TestApp.see(a, done)
        TestApp.tap(a, "OK")
    }

    private fun pick(a: MostaActivity, button: Int, daysAgo: Long) {
        TestApp.tap(a, button)
        // The day is taken in the TOKYO zone, so the days counted back match the server's dates.
        val day = LocalDate.now(TOKYO).minusDays(daysAgo)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog counts months from zero, hence monthValue − 1.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The picker's positive button applies the date, and the settle lets the target count
        // refresh.
        TestApp.settle()
    }

    /**
     * last throws if the server holds no push, which fails the test.
     */
    private fun lastPush() = MostaServer.state.pushes.last()

    /** On the analysis screen: its switch stands on, and a tap turns the shop's analysis off at the server. */
    private fun analysisOff(a: MostaActivity) {
        TestApp.see(a, "ランクに分けて分析します。")
        val switch = TestApp.find<SwitchCompat>(a, R.id.staff_push_analysis_use_switch)
        // Analysis starts switched on for this shop.
        assertTrue(switch.isChecked)
        switch.performClick()
        // The screen's switch changes the server's showAbc for shop "1", and the test waits until
        // that value is false.
        assertTrue(TestApp.waitFor { !MostaServer.state.shops["1"]!!.showAbc })
    }

    /** An individual push to one member, found by the member number, from the push menu. */
    private fun individualPush(a: MostaActivity, memberNo: String, subject: String) {
        TestApp.tap(a, "個別に配信")
        // The same number goes into both ends of the member range, so the search finds only that
        // member.
        fill(a, R.id.individual_search_edit_mosta_id_from, memberNo)
        fill(a, R.id.individual_search_edit_mosta_id_to, memberNo)
        TestApp.tap(a, "検索")
        // Tapping the member's number picks that member before the test moves on.
        TestApp.tap(a, memberNo)
        TestApp.tap(a, "次へ")
        write(a, subject, "お得なお知らせです")
        send(a, "1人にプッシュ通知を配信します", "1人にプッシュ通知を配信しました")
    }

    @Test
    fun noPushMenuWithoutThePushRole() {
        val a = TestApp.home()
        // The bakery manager has the head-office section but no push section.
        staffLogin(a, "mosta-bakery", "manager", "bakery9012")
        assertTrue(TestApp.texts(a).contains("本部管理機能"))
        assertFalse(TestApp.texts(a).contains("プッシュ通知"))
    }

    @Test
    fun pushMenuAndTheAbcSwitchWithItsTwoTexts() {
        val a = TestApp.home()
        pushMenu(a, "効果分析")
        analysisOff(a)
        // With analysis off, the note that rank pushes are unavailable appears.
        assertTrue(TestApp.texts(a).contains("※分析を使わない場合、ランク別の配信はできません。"))
        a.onBackPressed()
        TestApp.tap(a, "効果分析")
        TestApp.see(a, "ランクに分けて分析します。")
        // Reopening the screen reads the switch state back from the server, and it is now off.
        assertFalse(TestApp.find<SwitchCompat>(a, R.id.staff_push_analysis_use_switch).isChecked)
    }

    @Test
    fun pushToAllWithAnImageFromAFolder() {
        val a = TestApp.home()
        pushMenu(a, "全員に配信")
        // The screen shows the next reset date from the server and 4 pushes left.
        TestApp.see(a, "配信可能日：${MostaServer.state.nextReset()}\n残り配信回数：4回")
        assertTrue(TestApp.texts(a).contains("配信対象：3人"))
        write(a, "夏祭り", "7月は毎日ポイント2倍です")
        // Each count is the number of characters: 3 in the title and 13 in the body.
        assertEquals(listOf("3文字", "13文字"), listOf(R.id.staff_push_manager_title_count, R.id.staff_push_manager_body_count)
            .map { TestApp.find<TextView>(a, it).text.toString() })
        // The folder picker is another app: the test begins at its result.
        TestApp.tap(a, "写真を選択")
        // The photo button starts an ACTION_PICK intent for a result.
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // A 64×48 blue bitmap compressed to JPEG at quality 90 serves as the picked photo's bytes.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val photo = Uri.parse("content://com.example.gallery/images/7")
        // Reading the content URI returns those bytes.
        shadowOf(a.contentResolver).registerInputStreamSupplier(photo) { jpeg.inputStream() }
        // The picker's OK result carries the photo's URI as its data.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        TestApp.settle()
        assertTrue(TestApp.find<ImageView>(a, R.id.staff_push_manager_image).drawable != null)
        send(a, "3人にプッシュ通知を配信します。よろしいですか？", "3人にプッシュ通知を配信しました。")

        val push = lastPush()
        // The stored push records the type "all" and the text exactly as typed.
        assertEquals(listOf("all", "夏祭り", "7月は毎日ポイント2倍です"), listOf(push.type, push.subject, push.body))
        // All three members are targeted.
        assertEquals(listOf("10000001", "10000002", "10000004"), push.targets)
        // The uploaded image is stored on the server under the push's image key and is not empty.
        assertTrue(MostaServer.state.images[push.image]!!.isNotEmpty())
        TestApp.tap(a, "プッシュ通知")
        TestApp.tap(a, "全員に配信")
        // Sending used one push, so 4 left becomes 3.
        TestApp.see(a, "残り配信回数：3回")
        // The history lists the new push next to an older one.
        assertTrue(TestApp.texts(a).containsAll(listOf("夏祭り", "夏の新メニューのお知らせ")))
    }

    @Test
    fun revisitPushCountsByTheDatesAndTheBoxAndCarriesThem() {
        val a = TestApp.home()
        pushMenu(a, "再来店者に配信")
        // Before any dates are picked, the count is 0.
        TestApp.see(a, "配信対象：0人")
        // The first button sets the start of the range to 90 days ago.
        pick(a, R.id.staff_push_manager_repeat_button_01, 90)
        TestApp.see(a, "配信対象：3人")     // last visits 3, 40 and 10 days ago all lie within 90..0
        pick(a, R.id.staff_push_manager_repeat_button_02, 50)
        TestApp.see(a, "配信対象：0人")     // no last visit within 90..50
        TestApp.tap(a, "指定日を含める")
        TestApp.see(a, "配信対象：2人")     // visits 60 and 80 days ago count with the box
        write(a, "お久しぶりです", "またのご来店をお待ちしています")
        send(a, "90日前〜50日前に来店した2人にプッシュ通知を配信します。", "2人にプッシュ通知を配信しました。")

        val push = lastPush()
        // The record keeps the range as 90 to 50 and the box as ticked.
        assertEquals(listOf("revisit", 90, 50, true), listOf(push.type, push.from, push.to, push.inclusion))
        assertEquals(listOf("10000001", "10000002"), push.targets)
        TestApp.tap(a, "プッシュ通知")
        TestApp.tap(a, "再来店者に配信")
        TestApp.tap(a, "お久しぶりです")
        // The preview repeats the range in words, and the delivery count is 2.
        TestApp.see(a, "90日前〜50日前に来店したお客様")
        assertTrue(TestApp.texts(a).contains("配信数：2件"))
    }

    @Test
    fun loyalPushCountsByTheRankSwitchesAndCarriesThem() {
        val a = TestApp.home()
        pushMenu(a, "優良顧客に配信")
        // No rank is chosen at first, so the count is 0.
        TestApp.see(a, "配信対象：0人")
        // Earned points: 10000001 32 (gold), 10000002 7 (bronze), 10000004 2 (other); nobody is silver.
        for ((rank, count) in listOf("ゴールド" to 1, "シルバー" to 1, "ブロンズ" to 2, "その他" to 3, "シルバー" to 3)) {
            TestApp.tap(a, rank)
            TestApp.see(a, "配信対象：${count}人")
        }
        write(a, "ランク特典", "ご愛顧ありがとうございます")
        // The confirm lists the chosen ranks, one per line, before the count.
        send(a, "ゴールド\nブロンズ\nその他\n3人に", "3人にプッシュ通知を配信しました。")

        val push = lastPush()
        // The ranks are stored in the order gold, silver, bronze, other, and only silver is false.
        assertEquals(listOf("loyal", listOf(true, false, true, true)), listOf(push.type, push.ranks))
        TestApp.tap(a, "プッシュ通知")
        TestApp.tap(a, "優良顧客に配信")
        TestApp.tap(a, "ランク特典")
        TestApp.see(a, "配信数：3件")
        // Each rank label is the first view with its id, and only the shown ones are kept, so the
        // preview shows just the three chosen ranks.
        assertEquals(listOf("ゴールド", "ブロンズ", "その他"), listOf(R.id.staff_push_preview_loyal_gold, R.id.staff_push_preview_loyal_silver,
            R.id.staff_push_preview_loyal_bronze, R.id.staff_push_preview_loyal_other).map { id -> TestApp.allViews(a).first { it.id == id } as TextView }
            .filter { it.isShown }.map { it.text.toString() })

        // With the analysis off (text_71: no rank pushes), a rank reaches nobody and the send shows the server's refusal.
        a.onBackPressed()
        a.onBackPressed()
        TestApp.tap(a, "効果分析")
        analysisOff(a)
        a.onBackPressed()
        TestApp.tap(a, "優良顧客に配信")
        TestApp.tap(a, "ゴールド")
        TestApp.see(a, "配信対象：0人")
        write(a, "ランク特典", "ご愛顧ありがとうございます")
        TestApp.tap(a, "送信")
        TestApp.tap(a, "配信する")
        // The server refuses, and its message is shown.
        TestApp.see(a, "配信対象のお客様がいません")
        // The last push is still the earlier one, so nothing was stored.
        assertEquals(push, lastPush())
    }

    @Test
    fun historyRowOpensThePreview() {
        val a = TestApp.home()
        pushMenu(a, "全員に配信")
        // The row for an older push opens its preview.
        TestApp.tap(a, "夏の新メニューのお知らせ")
        TestApp.see(a, "配信数：3件")
        assertTrue(TestApp.texts(a).containsAll(listOf("夏の新メニューのお知らせ", "冷たいアイスラテが始まりました。")))
        // An "all" push shows neither the revisit range nor the rank section.
        assertFalse(TestApp.allViews(a).first { it.id == R.id.staff_push_preview_repeat }.isShown)
        assertFalse(TestApp.allViews(a).first { it.id == R.id.staff_push_preview_loyal_layout }.isShown)
        // The preview image loads after the text, so the test waits for it.
        assertTrue(TestApp.waitFor { TestApp.find<ImageView>(a, R.id.staff_push_preview_image).drawable != null })
    }

    @Test
    fun individualPushSearchesPicksAndSendsExactlyThePicked() {
        val a = TestApp.home()
        pushMenu(a, "個別に配信")
        TestApp.see(a, "鈴木一郎")            // the first result shows at once
        // Each search field is checked with its own value, which is also the failure message, and
        // each must find exactly its expected member among the three names.
        for ((field, value, found) in listOf(Triple(R.id.individual_search_edit_user_id, "B-002", "佐藤太郎"),
                Triple(R.id.individual_search_edit_user_name, "鈴木", "鈴木一郎"), Triple(R.id.individual_search_edit_remarks, "常連", "山田花子"))) {
            fill(a, field, value)
            TestApp.tap(a, "検索")
            assertEquals(value, listOf(found), TestApp.texts(a).filter { it in listOf("山田花子", "佐藤太郎", "鈴木一郎") })
        }
        fill(a, R.id.individual_search_edit_mosta_id_from, "10000001")
        fill(a, R.id.individual_search_edit_mosta_id_to, "10000002")
        TestApp.tap(a, "検索")
        // The number range finds both members, in number order.
        assertEquals(listOf("山田花子", "佐藤太郎"), TestApp.texts(a).filter { it in listOf("山田花子", "佐藤太郎", "鈴木一郎") })
        TestApp.tap(a, "全員選択")
        // Each selected member is marked with one ✓.
        assertEquals(2, TestApp.texts(a).count { it == "✓" })
        TestApp.tap(a, "全員解除")
        assertEquals(0, TestApp.texts(a).count { it == "✓" })
        TestApp.tap(a, "10000001")
        TestApp.tap(a, "全員選択")                       // no second 10000001
        TestApp.tap(a, "10000002")                       // a deselected member leaves
        TestApp.tap(a, "次へ")
        TestApp.see(a, "配信対象：1人")
        write(a, "個別のご案内", "山田様へ")
        // The confirm and done texts name one recipient, matching the single member left selected.
        send(a, "1人にプッシュ通知を配信します。", "1人にプッシュ通知を配信しました。")

        // Only the picked member is stored as a target.
        assertEquals(listOf("individual", listOf("10000001")), listOf(lastPush().type, lastPush().targets))
        TestApp.see(a, "優良顧客に配信")      // back on the push menu
    }

    @Test
    fun individualHistoryPreviewAndRecipients() {
        val a = TestApp.home()
        staffLogin(a)
        TestApp.tap(a, "プッシュ通知")
        // One member is sent the push and the staff returns to the push menu.
        individualPush(a, "10000001", "誕生日クーポン")
        TestApp.tap(a, "個別に配信")
        TestApp.tap(a, "送信履歴")
        TestApp.tap(a, "誕生日クーポン")
        TestApp.see(a, "配信数：1件")
        assertTrue(TestApp.texts(a).containsAll(listOf("誕生日クーポン", "お得なお知らせです")))
        // The recipients list shows the member's number, id and note, and no one else.
        TestApp.tap(a, "送信対象")
        TestApp.see(a, "山田花子")
        assertTrue(TestApp.texts(a).containsAll(listOf("10000001", "A-001", "常連さん")))
        assertFalse(TestApp.texts(a).contains("佐藤太郎"))
    }

    /** A fresh install on another device: the app's data gone, a new process, a new ANDROID_ID. */
    private fun secondInstall(old: MostaActivity): MostaActivity {
        // The old activity ends before its data is removed.
        old.finish()
        val app = RuntimeEnvironment.getApplication()
        // Every shared-preferences file is removed by its name without ".xml"; list returns null
        // when the folder is missing, and then nothing is deleted.
        File(app.applicationInfo.dataDir, "shared_prefs").list()?.forEach { app.deleteSharedPreferences(it.removeSuffix(".xml")) }
        // A new ANDROID_ID is written so that the device reads as a different one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5ec0ddev1ce00002")
        // A fresh Device instance replaces the one the app holds.
        Device.device = Device()
        // The new launch needs its OK tapped, as every launch in these tests does.
        return TestApp.restart().also { TestApp.tap(it, "OK") }
    }

    /**
     * Opens the notices tab and allows it time to load.
     */
    private fun noticesTab(a: MostaActivity): MostaActivity = a.also { TestApp.tap(it, "お知らせ"); TestApp.settle(1000) }

    @Test
    fun pushReachesItsTargetsNoticesAndTheDevice() {
        // This install's shopper joins the cafe (member 10000005); the staff picks just that member.
        val a = TestApp.home()
        // The shopper joins the cafe from its detail by way of the charge tab. OK creates the
        // card, and declining the terms still leaves the card on the server.
        TestApp.tap(a, "さがす")
        TestApp.tap(a, "カフェ・モスタ 本店")
        TestApp.tap(a, "ためる")
        TestApp.tap(a, "OK")
        TestApp.tap(a, "同意しない")
        assertTrue(MostaServer.state.cards.any { it.memberNo == "10000005" })
        a.finish()
        // The same install restarts and logs in as staff.
        val staff = TestApp.restart().also { TestApp.tap(it, "OK") }
        staffLogin(staff)
        TestApp.tap(staff, "プッシュ通知")
        individualPush(staff, "10000005", "新規会員さまへのご案内")
        staff.finish()
        // Restarting again brings back the shopper of this install, who is the targeted member.
        val target = noticesTab(TestApp.restart().also { TestApp.tap(it, "OK") })
        TestApp.see(target, "新規会員さまへのご案内")
        // The walk climbs from the last shown text with the subject to its first clickable
        // ancestor, the notice row, and that row's badge must be visible. generateSequence stops
        // at a parent that is not a View.
        assertEquals(View.VISIBLE, generateSequence(TestApp.allViews(target).last { it is TextView && it.isShown && it.text.toString() == "新規会員さまへのご案内" }) { it.parent as? View }.first { it.isClickable }.findViewById<View>(R.id.notice_badge).visibility)

        // On the device the messaging service hands the message to Push; the test hands it over.
        val notice = MostaServer.state.notices.last()
        // setupService creates the Push service, and the message data carries the notice's id,
        // shop name, subject, thumbnail and main image.
        Robolectric.setupService(Push::class.java).onMessageReceived(RemoteMessage(mapOf("id" to notice.id,
            "shop_name" to "カフェ・モスタ 本店", "subject" to notice.subject, "thumbnail" to "/img/shop/1/list", "main_image" to notice.image)))
        val manager = target.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The posted notification's title is the shop name and its text is the subject.
        assertTrue(TestApp.waitFor { shadowOf(manager).allNotifications.any {
            it.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)?.toString() == "カフェ・モスタ 本店" &&
                it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString() == "新規会員さまへのご案内" } })

        // A second install takes over hanako's account (member 10000001, not picked) through the account load.
        val b = secondInstall(target)
        TestApp.tap(b, "メニュー")
        TestApp.tap(b, "アカウント情報を読み込む")
        fill(b, R.id.account_manager_edit_address, "hanako@example.com")
        fill(b, R.id.account_manager_edit_password, "hanako123")
        TestApp.tap(b, R.id.account_manager_agree_button)
        // Loading the account with its address and password makes this install that member's.
        TestApp.tap(b, "読み込む")
        TestApp.tap(b, "OK")
        b.finish()
        val nonTarget = noticesTab(TestApp.restart().also { TestApp.tap(it, "OK") })
        // The member who was not targeted sees older notices but not this push.
        TestApp.see(nonTarget, "夏の新メニューのお知らせ")
        assertFalse(TestApp.texts(nonTarget).contains("新規会員さまへのご案内"))
    }
}
