/*
 * End-to-end tests that drive the app screen by screen and check both what is shown and the state
 * of the in-process MostaServer. The Shopper object composes TestApp's taps and waits into a
 * shopper's steps. Those steps must run in order: open a shop, join, pick a panel, close the stamp
 * refusal, then imprint a token. Four test classes cover point, account, notice and app jobs.
 * GeocoderStandIn replaces Geocoder's name lookup only for the test that names it in @Config.
 */
package jp.co.norratro.mosta

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import jp.co.norratro.mosta.tool.Push
import jp.co.norratro.mosta.view.fragment.user.menu.AccountManagerFragment
import jp.co.norratro.mosta.view.fragment.user.point.BenefitListFragment
import jp.co.norratro.mosta.view.fragment.user.point.PointCardFragment
import jp.co.norratro.mosta.view.fragment.user.point.PointManagerFragment
import jp.co.norratro.mosta.view.fragment.user.search.ShopDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.server.MostaServer
import java.io.IOException
import java.util.Locale

/** Steps the shopper's jobs past the shop's detail share. */
private object Shopper {
    /**
     * Replaces the text of the EditText with that id on the current screen; it taps nothing.
     */
    fun type(a: FragmentActivity, id: Int, text: String) = TestApp.find<EditText>(a, id).setText(text)

    /**
     * Goes through the search tab and waits for the shop's name before tapping it.
     */
    fun openShop(a: FragmentActivity, name: String) {
        TestApp.tap(a, "さがす"); TestApp.see(a, name)
        // The shop detail is recognised by its held-points label, so a shop that fails to open
        // stops the test here.
        TestApp.tap(a, name); TestApp.see(a, "保有ポイント")
    }
    /** A card at the open shop, through its shop bar: the charge tab, then the join confirm. */
    fun join(a: FragmentActivity) {
        TestApp.tap(a, "ためる"); TestApp.tap(a, "OK")
        // The card screen may come up as either the card fragment or the manager fragment, so the
        // wait accepts both.
        assertTrue(TestApp.waitFor { TestApp.top(a) is PointCardFragment || TestApp.top(a) is PointManagerFragment })
    }
    /** The stamp service refuses (its licence stays in force): its dialog, closed with OK. */
    fun refused(a: FragmentActivity) { TestApp.see(a, "スタンプの初期化に失敗しました。"); TestApp.tap(a, "OK") }
    /** Behind the refused stamp: [refused], then where a stamp's imprint hands its token to the point screen. */
    fun stamp(a: FragmentActivity, token: String) { refused(a); imprint(a, token) }
    fun imprint(a: FragmentActivity, token: String) {
        // The cast throws unless a PointManagerFragment is the top fragment, so imprint only works
        // on the point screen.
        val manager = TestApp.top(a) as PointManagerFragment
        // Reflection finds only a method declared on PointManagerFragment that takes one String.
        // Renaming pointOperation or changing its parameters breaks every stamp test.
        PointManagerFragment::class.java.getDeclaredMethod("pointOperation", String::class.java).apply { isAccessible = true }
            .invoke(manager, token)
        // settle lets the work the operation started run before the next check.
        TestApp.settle()
    }
    /** On the charge tab's card: picks panel [n] (the card opens at its last panel, so first scrolls back). */
    fun panel(a: FragmentActivity, n: Int) {
        // settle lets the scroll lay out before the tap looks for the panel's number as text.
        TestApp.find<RecyclerView>(a, R.id.point_card_list).scrollToPosition(0); TestApp.settle()
        TestApp.tap(a, "$n")
    }
    /** From a new card on the charge tab: collects [n] points by stamp, back at the shop's detail (reloaded) with the backup prompt put aside. */
    fun charge(a: FragmentActivity, n: Int, token: String) {
        // Trace: charge(a, 3, token) picks panel 3, closes the refusal and imprints, then waits
        // two seconds for the done dialog to give way to the shop detail.
        panel(a, n); stamp(a, token); TestApp.later(2)
        // The detail must then read 3P. The later button puts aside the backup prompt that a user
        // with no saved mail gets.
        TestApp.see(a, "保有ポイント：${n}P"); TestApp.tap(a, "あとで")
    }
    /** The text the shown QR code carries, read back with zxing. */
    fun qr(a: FragmentActivity): String {
        // The cast throws unless the dialog's image is a BitmapDrawable.
        val bitmap = (TestApp.find<ImageView>(a, R.id.dialog_qr_code).drawable as BitmapDrawable).bitmap
        // getPixels fills a width*height array row by row; a 200×200 code gives 40000 ARGB ints,
        // which RGBLuminanceSource turns into grey levels.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // QRCodeReader throws when it cannot find or read a code, and that fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }
    /**
     * Opens the title bar's menu, then taps the item by its visible text.
     */
    fun menu(a: FragmentActivity, item: String) { TestApp.tap(a, "メニュー"); TestApp.tap(a, item) }
    /** Fills the account screen's mail (and password) and taps its button. */
    fun account(a: FragmentActivity, mail: String, password: String? = null) {
        type(a, R.id.account_manager_edit_address, mail)
        // With no password only the mail is filled, which is what the reset screen takes.
        password?.let { type(a, R.id.account_manager_edit_password, it) }
        // The save, load, reset and delete screens all submit through this same agree button.
        TestApp.tap(a, R.id.account_manager_agree_button)
    }
    /** Loads the saved account [mail] from the menu and adopts it; it takes effect at the next start. */
    fun load(a: FragmentActivity, mail: String, password: String) {
        menu(a, "アカウント情報を読み込む"); account(a, mail, password)
        // The load screen must show the mail before the load is confirmed.
        TestApp.see(a, mail); TestApp.tap(a, "読み込む")
        TestApp.see(a, "アカウント情報を読み込みました。"); TestApp.tap(a, "OK")
    }
    /** Another install on this device: the app's data is gone. */
    fun newInstall() = RuntimeEnvironment.getApplication().getSharedPreferences("jp.m_page.digista.state", 0).edit().clear().commit()
    /** The app started again on this install, with the stamp service's refusal closed. */
    fun restart(old: FragmentActivity) = old.finish().let { TestApp.restart() }.also { TestApp.tap(it, "OK") }
    /** Whether the notice tab (the main bar's second item) shows its badge. */
    fun tabBadge(a: FragmentActivity) =
        a.findViewById<ViewGroup>(R.id.activity_main_navigation_bar).getChildAt(1).findViewById<View>(R.id.badge).visibility == View.VISIBLE
    /** The intent the app started (hand-offs wait a second behind the progress bar). */
    fun started(a: FragmentActivity): Intent? { TestApp.later(1); return shadowOf(a).nextStartedActivity }
    /**
     * The current user is the userId of the last proven session in the server's map; last throws
     * NoSuchElementException if no session is proven.
     */
    fun me() = MostaServer.state.sessions.values.last { it.proven }.userId
    /**
     * The !! makes a missing card fail the test with a NullPointerException.
     */
    fun card(shopId: String) = MostaServer.state.card(me(), shopId)!!
}

@RunWith(MostaRunner::class)
class PointJobsTest {
    /**
     * The bakery's card is read back from the server under shop id "3" in these tests.
     */
    private val bakery = "モスタ・ベーカリー"

    @Test
    fun myQrForStaffCarriesTheCardForAChargeAndTheBenefitForAUse() {
        val a = TestApp.home()
        Shopper.openShop(a, bakery)
        Shopper.join(a)
        val memberNo = Shopper.card("3").memberNo
        TestApp.tap(a, "QRコードを表示")
        // The charge QR carries the shop's code and the member number.
        assertEquals("https://app.example/qr/add/mosta-bakery/$memberNo", Shopper.qr(a))
        TestApp.tap(a, "閉じる")
        // Charging 3 points first makes the 3-point benefit reachable, so it can be chosen for the
        // use QR.
        Shopper.charge(a, 3, "stamp-token-bakery")
        TestApp.tap(a, "特典"); TestApp.tap(a, "クロワッサン1個"); TestApp.tap(a, "OK")
        TestApp.tap(a, "QRコードを表示")
        // After a benefit is chosen, the use QR carries the same path with two more segments.
        assertEquals("https://app.example/qr/use/mosta-bakery/$memberNo/3/1", Shopper.qr(a))
    }

    @Test
    fun theBenefitListOpensTheUseScreenOnlyForBenefitsMyPointsReach() {
        val a = TestApp.home()
        Shopper.openShop(a, bakery)
        Shopper.join(a)
        // With 8 points, the 3p and 8p benefits are in reach and the 15p one is not.
        Shopper.charge(a, 8, "stamp-token-bakery")
        TestApp.tap(a, "特典")
        TestApp.see(a, "焼き菓子セット")
        assertTrue(TestApp.texts(a).containsAll(listOf("8 ポイント", "3p", "8p", "15p")))
        TestApp.tap(a, "焼き菓子セット")  // 15 points: out of reach
        // Tapping a benefit out of reach leaves the list on top.
        assertTrue(TestApp.top(a) is BenefitListFragment)
        TestApp.tap(a, "食パン1斤")
        assertTrue(TestApp.top(a) is PointManagerFragment)
        // The use screen shows the chosen benefit and the card's member number.
        assertTrue(TestApp.texts(a).containsAll(listOf("食パン1斤", Shopper.card("3").memberNo)))
    }

    @Test
    fun collectingAndUsingByStampShowTheDoneDialogAndComeBackToTheShop() {
        val a = TestApp.home()
        Shopper.openShop(a, bakery)
        Shopper.join(a)
        Shopper.panel(a, 5)
        // Panel 5 then the increase button makes 6 points, as both the done dialog and the stored
        // add of 6 confirm.
        TestApp.tap(a, "増やす")
        Shopper.stamp(a, "stamp-token-bakery")
        TestApp.see(a, "6 ポイント獲得しました！")
        TestApp.later(2)
        assertTrue(TestApp.top(a) is ShopDetailFragment)
        TestApp.see(a, "保有ポイント：6P")
        TestApp.tap(a, "あとで")
        TestApp.tap(a, "特典"); TestApp.tap(a, "クロワッサン1個")
        // Using the croissant at 6 points leaves 3, so the croissant costs 3, matching the stored
        // use of 3.
        Shopper.stamp(a, "stamp-token-bakery")
        TestApp.see(a, "3 ポイント利用しました！")
        TestApp.later(2)
        assertTrue(TestApp.top(a) is ShopDetailFragment)
        TestApp.see(a, "保有ポイント：3P")
        // The server keeps the card's stamps in order, each with its kind and points.
        assertEquals(listOf("add" to 6, "use" to 3), Shopper.card("3").stamps.map { it.kind to it.point })
        assertEquals("1", Shopper.card("3").stamps.last().stage)
    }

    @Test
    fun aOnePointShopCollectsRightFromItsChargeTabAndComesBackToItsDetail() {
        val a = TestApp.home()
        Shopper.openShop(a, "カフェ・モスタ 駅前店")
        Shopper.join(a)
        // This shop shows its one-visit rule on the charge tab and no panel is picked; the refusal
        // is closed before the QR dialog can be opened.
        TestApp.see(a, "1回のご来店で1ポイント（1日1回まで）")
        Shopper.refused(a)
        TestApp.tap(a, "QRコードを表示")
        assertEquals("https://app.example/qr/add/mosta-ekimae/${Shopper.card("2").memberNo}", Shopper.qr(a))
        TestApp.tap(a, "閉じる")
        // Only imprint is used here, because the refusal was already closed.
        Shopper.imprint(a, "stamp-token-ekimae")
        TestApp.see(a, "1 ポイント獲得しました！")
        TestApp.later(2)
        assertTrue(TestApp.top(a) is ShopDetailFragment)
        TestApp.see(a, "保有ポイント：1P")
    }

    @Test
    fun aStampTheServerDoesNotKnowShowsItsRefusalAndCountsNothing() {
        val a = TestApp.home()
        Shopper.openShop(a, bakery)
        Shopper.join(a)
        Shopper.panel(a, 2)
        // An unknown token gets the server's refusal text. The test stays on the point screen and
        // no stamp is stored.
        Shopper.stamp(a, "stamp-token-unknown")
        TestApp.see(a, "スタンプを確認できませんでした")
        TestApp.later(2)
        assertTrue(TestApp.top(a) is PointManagerFragment)
        assertTrue(Shopper.card("3").stamps.isEmpty())
    }

    @Test
    fun withNoMailSavedAPointOperationPromptsForABackupUntilOneIsSaved() {
        val a = TestApp.home()
        Shopper.openShop(a, bakery)
        Shopper.join(a)
        Shopper.panel(a, 1)
        Shopper.stamp(a, "stamp-token-bakery")
        TestApp.later(2)
        // Without a saved mail, the backup prompt follows the point operation.
        TestApp.see(a, "バックアップする")
        TestApp.tap(a, "バックアップする")
        assertTrue(TestApp.top(a) is AccountManagerFragment)
        Shopper.account(a, "taro@example.com", "taro1234")
        TestApp.see(a, "アカウント情報を保存しました。")
        TestApp.tap(a, "OK")
        Shopper.openShop(a, bakery)
        // The card already exists, so the charge tab opens directly without the join confirm.
        TestApp.tap(a, "ためる")
        Shopper.panel(a, 1)
        Shopper.stamp(a, "stamp-token-bakery")
        TestApp.later(2)
        TestApp.see(a, "保有ポイント：2P")
        // A second 1-point stamp brings the total to 2P, and with a mail now saved the prompt no
        // longer appears.
        assertFalse(TestApp.texts(a).contains("バックアップする"))
    }
}

@RunWith(MostaRunner::class)
class AccountJobsTest {
    @Test
    fun aSavedAccountLoadsOnAnotherInstallWithItsCardsAndTheNextStartLogsInAsIt() {
        val a = TestApp.home()
        // The first start's user, kept to compare with after the restarts.
        val saved = Shopper.me()
        Shopper.menu(a, "アカウント情報を保存")
        Shopper.account(a, "jiro@example.com", "jiro5678")
        TestApp.see(a, "アカウント情報を保存しました。"); TestApp.tap(a, "OK")
        Shopper.openShop(a, "モスタ・ベーカリー")
        Shopper.join(a)
        Shopper.newInstall()
        val b = Shopper.restart(a)
        // Cleared preferences make the restart register a different user.
        assertNotEquals(saved, Shopper.me())
        Shopper.menu(b, "アカウント情報を読み込む")
        Shopper.account(b, "jiro@example.com", "jiro5678")
        TestApp.see(b, "モスタ・ベーカリー")
        TestApp.tap(b, "読み込む")
        TestApp.see(b, "アカウント情報を読み込みました。"); TestApp.tap(b, "OK")
        // Loading leaves no screen over the top; the switch to the loaded user comes only at the
        // next start.
        assertEquals(null, TestApp.top(b))
        val c = Shopper.restart(b)
        // After the second restart the session is the saved user again, and its joined shop is
        // listed under my cards.
        assertEquals(saved, Shopper.me())
        TestApp.tap(c, "マイカード")
        TestApp.see(c, "モスタ・ベーカリー")
    }

    @Test
    fun aPasswordResetMailsANewPasswordThatLoadsTheAccount() {
        val a = TestApp.home()
        Shopper.menu(a, "パスワードを再設定")
        Shopper.account(a, "hanako@example.com")
        TestApp.see(a, "パスワード再設定のご案内をメールで送信しました。"); TestApp.tap(a, "OK")
        // The server's outbox holds the sent mail as text. Its last space-separated word is taken
        // as the new password.
        val mail = MostaServer.state.outbox.last()
        assertTrue(mail.startsWith("Mail to hanako@example.com"))
        Shopper.menu(a, "アカウント情報を読み込む")
        Shopper.account(a, "hanako@example.com", mail.substringAfterLast(" "))
        TestApp.see(a, "カフェ・モスタ 本店")
        TestApp.see(a, "27")
    }

    @Test
    fun deletingTheLocalAccountDataAsksForConsentThenTheNextStartRegistersAnew() {
        val a = TestApp.home()
        val first = Shopper.me()
        Shopper.menu(a, "アカウントデータを削除")
        TestApp.tap(a, R.id.account_manager_agree_button)
        // Submitting before ticking consent brings up the consent warning, and the screen stays
        // for a second try.
        TestApp.see(a, "削除に同意する場合はチェックを入れてください。"); TestApp.tap(a, "OK")
        TestApp.tap(a, "データの削除に同意する")
        TestApp.tap(a, R.id.account_manager_agree_button)
        TestApp.see(a, "アカウントデータを削除しました。"); TestApp.tap(a, "OK")
        Shopper.restart(a)
        // After deletion the restart registers a new user.
        assertNotEquals(first, Shopper.me())
        assertEquals(2, MostaServer.state.users.values.count { it.key != null })
    }
}

@RunWith(MostaRunner::class)
class NoticeJobsTest {
    @Test
    fun theNoticesTabShowsWhatIReceivedAndReadingOneMarksItRead() {
        val a = TestApp.home()
        // A fresh user has no unread notice, so the tab shows no badge.
        assertFalse(Shopper.tabBadge(a))
        Shopper.load(a, "hanako@example.com", "hanako123")
        val b = Shopper.restart(a)
        // After loading an account that has an unread notice and restarting, the tab badge shows.
        assertTrue(Shopper.tabBadge(b))
        TestApp.tap(b, "お知らせ")
        TestApp.see(b, "夏の新メニューのお知らせ")
        assertTrue(TestApp.texts(b).containsAll(listOf("カフェ・モスタ 本店", "2025/06/01 10:00")))
        // The notice row's own unread badge is visible before the notice is read.
        assertEquals(View.VISIBLE, TestApp.allViews(b).last { it.id == R.id.notice_badge }.visibility)
        TestApp.tap(b, "夏の新メニューのお知らせ")
        TestApp.see(b, "冷たいアイスラテが始まりました。")
        // The detail image loads asynchronously, so the test waits for a drawable to appear.
        assertTrue(TestApp.waitFor { TestApp.find<ImageView>(b, R.id.notice_detail_image).drawable != null })
        TestApp.tap(b, "電話する")
        // The detail's phone number and URL become the data of the intents the app starts.
        assertEquals("tel:03-1234-0000", Shopper.started(b)?.dataString)
        TestApp.tap(b, "WEBサイト")
        assertEquals("https://cafe.example/reserve", Shopper.started(b)?.dataString)
        // single throws unless the user has exactly one notice; opening the detail has marked it
        // read on the server.
        assertTrue(MostaServer.state.notices.single { it.userId == Shopper.me() }.read)
        b.onBackPressed()  // the list comes back as it was, then reloads
        // After back, the row badge becomes INVISIBLE rather than GONE, and the tab badge clears
        // too.
        assertTrue(TestApp.waitFor { TestApp.allViews(b).last { it.id == R.id.notice_badge }.visibility == View.INVISIBLE && !Shopper.tabBadge(b) })
        TestApp.see(b, "夏の新メニューのお知らせ")
    }

    @Test
    fun aPushArrivingPostsItsNotificationInItsChannelWithTheGroupSummaryAndBadgesTheNoticeTab() {
        val a = TestApp.home()
        assertFalse(Shopper.tabBadge(a))
        // setupService creates the Push service so onMessageReceived can run as the messaging
        // library would call it, with the map as the data payload.
        Robolectric.setupService(Push::class.java).onMessageReceived(RemoteMessage(mapOf("id" to "7",
            "shop_name" to "カフェ・モスタ 本店", "subject" to "夏の新メニューのお知らせ", "thumbnail" to "/img/shop/1/list", "main_image" to "/img/push/1.jpg")))
        val manager = shadowOf(a.getSystemService(NotificationManager::class.java))
        // Two notifications are expected: the push itself and a group summary.
        assertTrue(TestApp.waitFor { manager.size() == 2 })
        // The push is posted under the id 7 taken from the payload.
        val push = manager.getNotification(7)
        assertEquals("ashikarada", push.channelId)
        assertEquals("カフェ・モスタ 本店", push.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("夏の新メニューのお知らせ", push.extras.getString(Notification.EXTRA_TEXT))
        // Both the big picture and the large icon must be set from the payload's image paths.
        assertTrue(push.extras.get(Notification.EXTRA_PICTURE) != null && push.getLargeIcon() != null)
        // The summary is posted under id -1 and carries FLAG_GROUP_SUMMARY.
        val summary = manager.getNotification(-1)
        assertTrue(summary.flags and Notification.FLAG_GROUP_SUMMARY != 0)
        assertEquals(listOf("ashikarada", "ashikarada"), listOf(push.group, summary.group))
        assertTrue(Shopper.tabBadge(a))
        // A payload without an id is posted under 0; the summary doesn't take its place.
        Robolectric.setupService(Push::class.java).onMessageReceived(RemoteMessage(mapOf("shop_name" to "モスタ・ベーカリー", "subject" to "焼きたて")))
        assertTrue(TestApp.waitFor { manager.size() == 3 })
        assertEquals("焼きたて", manager.getNotification(0).extras.getString(Notification.EXTRA_TEXT))
    }
}

/** Stands in for the geocoding service behind android.location.Geocoder, which Robolectric cannot reach: it knows one address, and fails as an unreachable service does for any other. */
@Implements(Geocoder::class)
class GeocoderStandIn {
    /**
     * The returned Address supplies the coordinates the app puts in its geo: intent, as the map
     * hand-off test checks.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> = if (name != "東京都目黒区中目黒3-4-5") throw IOException("no network")
        else listOf(Address(Locale.JAPAN).apply { latitude = 35.644; longitude = 139.699 })
}

@RunWith(MostaRunner::class)
class AppJobsTest {
    /** The top screen: no screen over it, the title bar's camera and menu, the main bar's three tabs. */
    private fun atTop(a: FragmentActivity) = TestApp.top(a) == null && TestApp.views(a.window.decorView).filterIsInstance<TextView>()
        .filter { it.isShown }.map { it.text.toString() } == listOf("カメラ", "mosta", "メニュー", "マイカード", "お知らせ", "さがす")

    @Test
    fun appInfoShowsVersionModelOsAndTerminalIdAndTheAppTermsOpenTheirPage() {
        val a = TestApp.home()
        Shopper.menu(a, "アプリ情報")
        val terminalId = Settings.Secure.getString(a.contentResolver, Settings.Secure.ANDROID_ID)
        // The info screen must show "1", the device model, the SDK level and this device's
        // ANDROID_ID.
        assertTrue(TestApp.texts(a).containsAll(listOf("1", Build.MODEL, Build.VERSION.SDK_INT.toString(), terminalId)))
        TestApp.tap(a, "閉じる")
        Shopper.menu(a, "利用規約")
        // The WebView's shadow records the last URL it was told to load, which is the terms page.
        assertEquals("https://service.example/terms/agreement/", shadowOf(TestApp.find<WebView>(a, R.id.terms_web)).lastLoadedUrl)
    }

    @Test
    @Config(shadows = [GeocoderStandIn::class])
    fun telWebMapAndMailHandOffsStartTheirIntents() {
        val a = TestApp.home()
        Shopper.menu(a, "スタッフログイン")
        TestApp.tap(a, R.id.staff_login_forgot_button)
        val mail = shadowOf(a).nextStartedActivity
        // The forgot button starts its mail intent at once, so nextStartedActivity is read without
        // the one-second wait.
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals(listOf("info@shop.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        TestApp.tap(a, "閉じる")
        Shopper.openShop(a, "モスタ・ベーカリー")
        TestApp.tap(a, "電話予約")
        assertEquals("tel:03-3456-0000", Shopper.started(a)?.dataString)
        TestApp.tap(a, "03-3456-7890")
        assertEquals("tel:03-3456-7890", Shopper.started(a)?.dataString)
        TestApp.tap(a, "https://bakery.example/")
        assertEquals("https://bakery.example/", Shopper.started(a)?.dataString)
        TestApp.tap(a, "東京都目黒区中目黒3-4-5")
        // The known address turns into its coordinates in a geo: query.
        assertEquals("geo:?q=35.644,139.699", Shopper.started(a)?.dataString)
        a.onBackPressed(); TestApp.settle()
        Shopper.openShop(a, "カフェ・モスタ 駅前店")
        TestApp.tap(a, "東京都渋谷区道玄坂2-1-1")
        // For the other address the lookup throws, and the intent carries 0,0 instead.
        assertEquals("geo:?q=0,0", Shopper.started(a)?.dataString)
    }

    @Test
    fun aRefusedCameraPermissionShowsTheDialogThatLeadsToSettings() {
        val a = TestApp.home()
        TestApp.tap(a, "カメラ")
        // The shadow records the permission request, so its request code can be fed back with a
        // denial.
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestApp.see(a, "カメラの使用が許可されていません。")
        TestApp.tap(a, "設定を開く")
        val settings = shadowOf(a).nextStartedActivity
        // The settings intent opens this package's app details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:jp.co.norratro.mosta", settings.action to settings.dataString)
    }

    @Test
    fun aServerSayingTheAppIsTooOldShowsTheUpdateDialogThatLeadsToTheStore() {
        val a = TestApp.home()
        // Raising the server's minimum version makes the next request, here from the search tab,
        // answer with the update dialog.
        MostaServer.state.minAppVersion = 2
        TestApp.tap(a, "さがす")
        TestApp.see(a, "新しいバージョンのアプリが公開されています。")
        TestApp.tap(a, "OK")
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
        // Accepting the dialog opens the store page and finishes the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun theBackKeyAndTheTitleBarsCloseButtonBringBackTheTopScreen() {
        val a = TestApp.home()
        Shopper.openShop(a, "モスタ・ベーカリー")
        a.onBackPressed(); TestApp.settle()
        a.onBackPressed(); TestApp.settle()
        // Two backs leave no screen over the top.
        assertTrue(atTop(a))
        TestApp.tap(a, "OK")  // back at the top, its stamp is connected again, and refused again
        Shopper.menu(a, "アカウント情報を保存")
        // The save screen from the menu covers the top; its close button brings the top back.
        assertFalse(atTop(a))
        TestApp.tap(a, "閉じる")
        assertTrue(atTop(a))
    }
}
