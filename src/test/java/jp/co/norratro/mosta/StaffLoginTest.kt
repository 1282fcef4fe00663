/*
 * Robolectric tests of the staff side: the staff login form, its save and auto-login switches, the
 * staff menu, the shop QR image, the QR reader's results and adding points. Each test logs in
 * through the menu with code, id and password, each typed through its own button, and then waits
 * for the menu with onMenu. Saved and automatic login are checked across activity restarts.
 * Browser and mail hand-offs are read from the shadow activity's started intents. The point tests
 * compare the screen with the cards in MostaServer.state.
 */
package jp.co.norratro.mosta

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.staff.StaffMenuFragment
import jp.co.norratro.mosta.view.fragment.user.menu.StaffLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.MostaServer
import java.time.Duration

/** Staff login, its switches and hand-offs, the staff menu, the shop QR, the QR reader's result and adding points. */
@RunWith(MostaRunner::class)
class StaffLoginTest {
    /**
     * The staff login screen is opened from the top bar's menu.
     */
    private fun openLogin(a: MostaActivity) { TestApp.tap(a, R.id.menu); TestApp.tap(a, "スタッフログイン") }
    /**
     * Each field is filled through its own button and then the form is submitted; nothing here
     * sets the switches.
     */
    private fun login(a: MostaActivity, code: String, id: String, password: String) {
        TestApp.type(a, R.id.staff_login_code_button, code)
        TestApp.type(a, R.id.staff_login_id_button, id)
        TestApp.type(a, R.id.staff_login_password_button, password)
        TestApp.tap(a, R.id.staff_login_button, 1500)
    }
    /**
     * The menu counts as ready only when its fragment is on top, its shop QR item is listed and no
     * ProgressBar is shown, meaning its loading has finished.
     */
    private fun onMenu(a: MostaActivity) = TestApp.waitFor(3000) {
        TestApp.top(a) is StaffMenuFragment && TestApp.texts(a).contains("店舗QRコード") && TestApp.allViews(a).filter { it.isShown }.none { it is ProgressBar }
    }
    /** Runs what the app posted for later (the browser hand-off waits a second). */
    private fun later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
    /**
     * The login form is recognised by its fragment being on top together with the label of its
     * save switch.
     */
    private fun onLogin(a: MostaActivity) = TestApp.top(a) is StaffLoginFragment && TestApp.texts(a).contains("ログイン情報を保存")
    /**
     * Logs in as the owner of mosta-cafe and fails at once if the menu does not appear.
     */
    private fun owner() = TestApp.home().also { openLogin(it); login(it, "mosta-cafe", "owner", "cafe1234"); assertTrue(onMenu(it)) }
    /**
     * Reads the reader dialog's private callback by reflection and hands it a QR_CODE result
     * carrying the given text.
     */
    private fun scan(a: MostaActivity, url: String) {
        val reader = TestApp.find<DecoratedBarcodeView>(a, R.id.dialog_qr_reader).barcodeView
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(reader) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(url, null, null, BarcodeFormat.QR_CODE), null))
        TestApp.settle(1500)
    }

    @Test
    fun loginWithBothSwitchesOffOpensTheMenuWithTheSectionsItsRolesAllow() {
        // The owner's menu includes the push and head-office sections.
        val a = owner()
        assertTrue(TestApp.texts(a).containsAll(listOf("プッシュ通知", "本部管理機能")))
        TestApp.tap(a, R.id.staff_menu_logout_button)
        assertTrue(onLogin(a))
        // Logging in again as the station shop's staff shows a menu without either section.
        login(a, "mosta-ekimae", "staff", "ekimae5678")
        assertTrue(onMenu(a))
        assertFalse(TestApp.texts(a).contains("プッシュ通知") || TestApp.texts(a).contains("本部管理機能"))
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val a = TestApp.home()
        openLogin(a)
        // The code and id are typed as visible text.
        TestApp.tap(a, R.id.staff_login_code_button)
        // The code field's dialog uses text with the visible-password variation, so what is typed
        // stays readable.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, TestApp.find<EditText>(a, R.id.dialog_edit_text).inputType)
        // The dialog is closed without typing, so the login call below fills the fields.
        TestApp.tap(a, R.id.dialog_edit_text_cancel_button)
        login(a, "mosta-cafe", "owner", "cafe9999")
        // The server's error text is shown, and the form stays open.
        assertTrue(TestApp.texts(a).contains("店舗コード、IDまたはパスワードが違います"))
        assertTrue(onLogin(a))
    }

    @Test
    fun savedLoginFillsTheFormAndAutoLoginLogsInAtLaunchAndOnOpeningButNotAfterLogout() {
        val a = TestApp.home()
        openLogin(a)
        // The save switch is on for this login only.
        TestApp.tap(a, R.id.shop_login_save_switch)
        login(a, "mosta-cafe", "owner", "cafe1234")
        assertTrue(onMenu(a))
        a.finish()
        val b = TestApp.restart().also { TestApp.tap(it, "OK") }
        // Saving alone does not log in at launch.
        assertFalse(onMenu(b))
        openLogin(b)
        // The saved code and id fill the form, and the password field stays empty.
        assertEquals(listOf("mosta-cafe", "owner", ""), listOf(R.id.staff_login_code, R.id.staff_login_id, R.id.staff_login_password)
            .map { TestApp.find<TextView>(b, it).text.toString() })
        // Auto-login with saving off still logs in with what was saved.
        TestApp.tap(b, R.id.shop_login_save_switch)
        // The save switch was just turned off and auto-login is now turned on.
        TestApp.tap(b, R.id.shop_login_auto_switch)
        login(b, "mosta-cafe", "owner", "cafe1234")
        assertTrue(onMenu(b))
        TestApp.tap(b, R.id.staff_menu_logout_button, 1500)
        assertTrue(onLogin(b))
        b.finish()
        val c = TestApp.restart()
        // With auto-login on, the launch goes straight to the menu.
        assertTrue(onMenu(c))
        TestApp.tap(c, R.id.staff_menu_logout_button, 1500)
        assertTrue(onLogin(c))
        // After a logout the login screen is closed and then opened again. Opening it logs in once
        // more, because auto-login is still on.
        TestApp.tap(c, "閉じる")
        openLogin(c)
        assertTrue(onMenu(c))
        // A login with both switches off forgets the saved login: the next launch stays at the top.
        TestApp.tap(c, R.id.staff_menu_logout_button)
        // Auto-login is turned off, so both switches are off, and the form is sent with the values
        // it already holds.
        TestApp.tap(c, R.id.shop_login_auto_switch)
        TestApp.tap(c, R.id.staff_login_button, 1500)
        assertTrue(onMenu(c))
        c.finish()
        val d = TestApp.restart()
        // The saved login is gone, so this launch shows no menu.
        assertFalse(onMenu(d))
    }

    @Test
    fun webLoginForgotMailAndShopRegistrationHandOff() {
        val a = TestApp.home()
        openLogin(a)
        // The code and id are typed but no password, because the mail takes only these two values.
        TestApp.type(a, R.id.staff_login_code_button, "mosta-cafe")
        TestApp.type(a, R.id.staff_login_id_button, "owner")
        TestApp.tap(a, "パスワードを忘れた方")
        // The mail is an ACTION_SENDTO intent with one recipient, and its body carries the typed
        // code and staff id.
        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("info@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("店舗コード：mosta-cafe\nスタッフID：owner"))
        TestApp.tap(a, "Web管理画面")
        assertTrue(TestApp.texts(a).contains("ブラウザで店舗管理画面を開きます。よろしいですか？"))
        // The browser opens only after this confirmation and a delay, so later() runs before the
        // intent is read.
        TestApp.tap(a, R.id.confirm_agree_button)
        later()
        assertEquals("https://service.example/login", shadowOf(a).nextStartedActivity.dataString)
        // Shop registration is tapped with no confirmation, and its browser intent also appears
        // only after the delay.
        TestApp.tap(a, "加盟店申し込み")
        later()
        assertEquals("https://service.example/shop_petitions", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun menuShowsTheServersAdminBadgeAndLogsOutAfterShopInfo() {
        val a = owner()
        // The unread badge for admin notices is shown as the server reports it.
        assertTrue(TestApp.allViews(a).filter { it.isShown }.any { it.id == R.id.staff_admin_unread_badge })
        TestApp.tap(a, "店舗情報")
        // Shop information shows the owner's shop name, and back returns to the menu.
        assertTrue(TestApp.waitForText(a, "カフェ・モスタ 本店"))
        a.onBackPressed()
        assertTrue(onMenu(a))
        TestApp.tap(a, R.id.staff_menu_logout_button)
        assertTrue(onLogin(a))
    }

    @Test
    fun shopQrCodeScreenDrawsTheShopsCode() {
        val a = owner()
        TestApp.tap(a, "店舗QRコード")
        val bitmap = (TestApp.find<ImageView>(a, R.id.staff_qr_code).drawable as BitmapDrawable).bitmap
        // getPixels copies the bitmap row by row as ARGB ints, the form RGBLuminanceSource
        // expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // If the image holds no readable QR, QRCodeReader.decode throws and the test fails;
        // otherwise the decoded text must be the QR for the owner's shop code.
        assertEquals("https://app.example/qr/shop/mosta-cafe", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun readersResultOpensThePointScreenInTheQrsModeForThatMember() {
        val a = owner()
        TestApp.tap(a, "QRコード読取")
        // The camera permission is granted, and the permission result is delivered as the system
        // would deliver it, with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        a.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestApp.settle()
        // A shop's own QR opens no charge, nor does a use QR cut short.
        scan(a, "https://app.example/qr/shop/mosta-cafe")
        assertTrue(onMenu(a))
        TestApp.tap(a, "QRコード読取")
        // A use QR with only the shop code also returns to the menu.
        scan(a, "https://app.example/qr/use/mosta-cafe")
        assertTrue(onMenu(a))
        TestApp.tap(a, "QRコード読取")
        // An add QR with a member number opens the point screen for that member with the point
        // spinner.
        scan(a, "https://app.example/qr/add/mosta-cafe/10000001")
        assertTrue(TestApp.waitFor { TestApp.texts(a).contains("山田花子") })
        assertTrue(TestApp.find<View>(a, R.id.staff_point_manager_point_spinner).isShown)
        a.onBackPressed()
        TestApp.settle()
        // A use QR carrying more segments opens the same screen with the benefit panel and without
        // the point spinner.
        scan(a, "https://app.example/qr/use/mosta-cafe/10000002/5/1")
        assertTrue(TestApp.waitFor { TestApp.texts(a).contains("佐藤太郎") })
        assertTrue(TestApp.find<View>(a, R.id.staff_point_manager_benefit_panel).isShown)
        assertFalse(TestApp.allViews(a).filter { it.isShown }.any { it.id == R.id.staff_point_manager_point_spinner })
    }

    @Test
    fun addingPointsShowsTheMemberAndPutsThePointsOnTheirCard() {
        val a = owner()
        TestApp.tap(a, "チャージ")
        // Typing the member number is enough to fetch the member; no button is tapped.
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText("10000002")
        assertTrue(TestApp.waitFor { TestApp.texts(a).contains("佐藤太郎") })
        // The member's card shows a visit count of 2, an amount of 7 and the stamps 3 and 4
        // already on it.
        assertTrue(TestApp.texts(a).containsAll(listOf("B-002", "来店回数：2", "購入金額：7", "ポイント付与", "3", "4")))
        // The spinner is set to the position whose item equals the Int 6, and first throws if
        // there is none.
        TestApp.find<Spinner>(a, R.id.staff_point_manager_point_spinner).run { setSelection((0 until count).first { getItemAtPosition(it) == 6 }) }
        TestApp.settle()
        TestApp.tap(a, "送信")
        assertTrue(TestApp.texts(a).contains("ポイントを付与します。よろしいですか？"))
        TestApp.tap(a, R.id.confirm_agree_button, 1500)
        assertTrue(TestApp.texts(a).contains("ポイントを付与しました。"))
        // The done dialog is closed before the server's card is read.
        TestApp.tap(a, R.id.confirm_agree_button, 1500)
        val card = MostaServer.state.cards.single { it.memberNo == "10000002" }
        // The new point is appended after the card's existing stamps.
        assertEquals(listOf(3, 4, 6), card.stamps.map { it.point })
        // The screen refreshes to 3 visits and an amount of 13 (7 + 6).
        assertTrue(TestApp.texts(a).containsAll(listOf("来店回数：3", "購入金額：13", "6")))
    }

    @Test
    fun aMemberLookupAnsweredAfterThePointScreenIsLeftLeavesTheMenuUsable() {
        val a = owner()
        TestApp.tap(a, "チャージ")
        // The lookup starts, and the screen is left before its answer arrives.
        TestApp.find<EditText>(a, R.id.staff_point_manager_ashikarada_id).setText("10000002")
        a.onBackPressed()
        // The settle lets the late answer arrive after the screen has gone, and the menu must
        // still be usable.
        TestApp.settle(1500)
        assertTrue(onMenu(a))
    }
}
