/*
 * Robolectric tests, run through MostaRunner, drive the shopper's shop screens by tapping the UI
 * and check the results against MostaServer.state, which a test may also change directly before it
 * taps. Each test starts from TestApp.home() and builds everything else itself. openShop reaches a
 * shop's ShopDetailFragment by way of the search tab, and the list helpers read titles and badges
 * from the rows currently laid out. The point-card tests add a card with three stamp entries
 * through goldCard. panels then reads every adapter position of that card, so the counts cover
 * panels that are off screen.
 */
package jp.co.norratro.mosta

import android.Manifest
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.norratro.mosta.view.custom.navigation.NavigationShopDetailBar
import jp.co.norratro.mosta.view.fragment.user.point.BenefitListFragment
import jp.co.norratro.mosta.view.fragment.user.point.PointCardFragment
import jp.co.norratro.mosta.view.fragment.user.search.ShopDetailFragment
import jp.co.norratro.mosta.view.fragment.user.search.ShopListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.Card
import stubs.server.DAY
import stubs.server.MostaServer
import stubs.server.Stamp
import stubs.server.now

/** The shopper's first jobs: the shop lists, a shop's detail (by row, QR and stamp token), its news and terms, joining and the card. */
@RunWith(MostaRunner::class)
class ShopperShopTest {
    /**
     * A getter, so MostaServer.state is read again on every use and the helpers always see the
     * object it holds at that moment.
     */
    private val db get() = MostaServer.state
    /**
     * The signed-in shopper is the one user whose key is non-null; single throws when there are
     * none or several, so such a state fails the test. The id forms the "user/shop" keys checked
     * in newsSeen and acceptedTerms.
     */
    private fun me() = db.users.values.single { it.key != null }.id

    /**
     * True when any view with this id is shown, meaning it and all its ancestors are visible in an
     * attached window; a view that exists but is hidden gives false.
     */
    private fun shown(a: FragmentActivity, id: Int) = TestApp.allViews(a).any { it.id == id && it.isShown }
    private fun text(a: FragmentActivity, id: Int) = TestApp.find<TextView>(a, id).text.toString()
    /**
     * Detail rows are containers, and their label sits in the inner detail_item_text view.
     */
    private fun itemText(a: FragmentActivity, id: Int) = TestApp.find<View>(a, id).findViewById<TextView>(R.id.detail_item_text).text.toString()
    /**
     * Only children the RecyclerView has laid out are returned, not every adapter item, so the
     * whole-list assertions depend on all rows being on screen.
     */
    private fun rows(a: FragmentActivity) = TestApp.find<RecyclerView>(a, R.id.shop_list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
    private fun shopTitles(a: FragmentActivity) = rows(a).map { it.findViewById<TextView>(R.id.title).text.toString() }
    /**
     * Gives the badge visibility of the single row with this title, or null when there is no such
     * row or more than one. runCatching turns the throw from single into null, which lets callers
     * wait with != null until the list is back.
     */
    private fun badge(a: FragmentActivity, title: String) =
        runCatching { rows(a).single { it.findViewById<TextView>(R.id.title).text.toString() == title }.findViewById<View>(R.id.badge).visibility }.getOrNull()
    /**
     * Opens a shop from the search tab by its row title.
     */
    private fun openShop(a: FragmentActivity, name: String) {
        TestApp.tap(a, "さがす")
        TestApp.waitForText(a, name)
        TestApp.tap(a, name)
        // List rows also use R.id.title, so the fragment check stops a list row's title from
        // satisfying the wait.
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopDetailFragment && text(a, R.id.title) == name })
    }
    private fun search(a: FragmentActivity, keyword: String) {
        // Only the ENTER key-down event is sent, and the search is expected to run on it.
        TestApp.find<EditText>(a, R.id.search).apply { setText(keyword); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)) }
        TestApp.settle()
    }

    /**
     * With no cards the tab shows its empty text. Two cards are then added on the server, and the
     * tab is tapped again so it loads the list afresh.
     */
    @Test
    fun myCardsListsTheShopsIHoldACardAtWithTheirNewsBadgeAndSaysSoWhenNone() {
        val a = TestApp.home()
        TestApp.tap(a, "マイカード")
        assertTrue(TestApp.waitForText(a, "店舗がありません"))
        db.cards.add(Card(me(), "1", "10000051", now()))
        db.cards.add(Card(me(), "3", "10000052", now()))
        TestApp.tap(a, "マイカード")
        assertTrue(TestApp.waitForText(a, "モスタ・ベーカリー"))
        // Only shops holding one of the two cards appear, shop 1 first and then shop 3.
        assertEquals(listOf("カフェ・モスタ 本店", "モスタ・ベーカリー"), shopTitles(a))
        // Shop 1 has unseen news and shows its badge. Shop 3's badge is INVISIBLE rather than
        // GONE, so the row keeps the badge's space.
        assertEquals(View.VISIBLE, badge(a, "カフェ・モスタ 本店"))
        assertEquals(View.INVISIBLE, badge(a, "モスタ・ベーカリー"))
        assertFalse(TestApp.texts(a).contains("店舗がありません"))
        assertFalse(shown(a, R.id.shop_search_bar))
    }

    /**
     * The search tab lists every shop, and a keyword narrows that same list.
     */
    @Test
    fun searchFiltersAllShopsByTheTypedKeywordAndCancelBringsThemBack() {
        val a = TestApp.home()
        TestApp.tap(a, "さがす")
        assertTrue(TestApp.waitForText(a, "モスタ・ベーカリー"))
        val all = listOf("カフェ・モスタ 本店", "カフェ・モスタ 駅前店", "モスタ・ベーカリー")
        assertEquals(all, shopTitles(a))
        // The field takes the focus first, as a user's tap would, before any keyword is entered.
        TestApp.find<EditText>(a, R.id.search).requestFocus()
        TestApp.settle()
        search(a, "駅前")
        assertEquals(listOf("カフェ・モスタ 駅前店"), shopTitles(a))
        // A keyword that matches no shop gives the empty text instead of rows.
        search(a, "ラーメン")
        assertTrue(TestApp.texts(a).contains("店舗がありません"))
        // Cancel clears the field and restores all three rows.
        TestApp.tap(a, "キャンセル")
        assertEquals(all, shopTitles(a))
        assertEquals("", TestApp.find<EditText>(a, R.id.search).text.toString())
    }

    @Test
    fun searchingWhenNoShopsLoadedKeepsSayingSo() {
        val a = TestApp.home()
        // The shops are removed after home has opened but before the search tab loads, so the tab
        // receives an empty list.
        db.shops.clear()
        TestApp.tap(a, "さがす")
        assertTrue(TestApp.waitForText(a, "店舗がありません"))
        search(a, "駅前")
        assertTrue(TestApp.texts(a).contains("店舗がありません"))
    }

    @Test
    fun aListRowOpensTheShopsDetailWithAllItsPartsAndAChainRowOpensItsOwn() {
        val a = TestApp.home()
        openShop(a, "カフェ・モスタ 本店")
        // The main image loads after the texts, so the test waits until a drawable is set.
        assertTrue(TestApp.waitFor { TestApp.find<ImageView>(a, R.id.shop_detail_main_image).drawable != null })
        // The notice line reports new items because this shopper has not yet opened shop 1's news.
        assertEquals("お店からのお知らせ　新着あり", text(a, R.id.shop_detail_notice))
        assertEquals("保有ポイント：0P", itemText(a, R.id.shop_detail_point))
        // ShopDetailItem moves the points row's text 16px up; its row leaves it room, so none of the text is cut off.
        val point = TestApp.find<View>(a, R.id.shop_detail_point)
        // Passing true scrolls at once, so the row is fully on screen before its visible rectangle
        // is measured.
        point.requestRectangleOnScreen(Rect(0, 0, point.width, point.height), true)
        TestApp.settle()
        val pointText = point.findViewById<TextView>(R.id.detail_item_text)
        // If the visible height equals the full height of the text view, none of its lines are
        // clipped by the row.
        assertEquals(pointText.height, Rect().also { pointText.getGlobalVisibleRect(it) }.height())
        assertEquals("毎週水曜日", itemText(a, R.id.shop_detail_holiday))
        assertEquals("8:00〜20:00", itemText(a, R.id.shop_detail_time))
        assertEquals("東京都渋谷区神南1-2-3 モスタビル1F", itemText(a, R.id.shop_detail_map))
        assertEquals("03-1234-5678", itemText(a, R.id.shop_detail_tel))
        assertEquals("https://cafe.example/", itemText(a, R.id.shop_detail_web))
        assertEquals("利用規約", itemText(a, R.id.shop_detail_terms))
        assertTrue(TestApp.texts(a).containsAll(listOf("電話予約", "WEB予約", "カフェ・モスタ 駅前店", "モスタ・ベーカリー", "ためる", "特典", "カード")))
        // The detail screen has exactly one NavigationShopDetailBar, and it is shown.
        assertTrue(TestApp.views(a.window.decorView).filterIsInstance<NavigationShopDetailBar>().single().isShown)

        // Tapping the bakery in the chain list opens that shop's own detail, with its own holiday.
        TestApp.tap(a, "モスタ・ベーカリー")
        assertTrue(TestApp.waitFor { text(a, R.id.title) == "モスタ・ベーカリー" })
        assertEquals("月曜日", itemText(a, R.id.shop_detail_holiday))
        // The bakery's chain list holds only shop 1's row.
        assertEquals(listOf("カフェ・モスタ 本店"), TestApp.find<RecyclerView>(a, R.id.shop_detail_chain_list).let { l ->
            (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.shop_chain_title).text.toString() } })
        // This shop offers no web reservation and has no terms row.
        assertFalse(TestApp.texts(a).contains("WEB予約"))
        assertFalse(TestApp.texts(a).contains("利用規約"))
        // Back returns to the first shop's detail, so the chain tap added a new screen on top of
        // it.
        a.onBackPressed()
        assertTrue(TestApp.waitFor { text(a, R.id.title) == "カフェ・モスタ 本店" })
    }

    @Test
    fun aShopsQrFromTheTitleBarCameraOpensTheShopByItsCode() {
        val a = TestApp.home()
        // The camera permission is granted before the camera button is tapped, so the reader opens
        // with no permission prompt.
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        TestApp.tap(a, R.id.camera)
        // The camera's part ends here: the reader hands its decoded text to the callback it was given.
        val reader = TestApp.allViews(a).filterIsInstance<DecoratedBarcodeView>().single().barcodeView
        // BarcodeView keeps the callback it was given in a private field named callback, and
        // reflection reads it.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(reader) as BarcodeCallback
        // A QR_CODE result is handed to the callback with the text of the bakery's shop QR and no
        // image.
        callback.barcodeResult(BarcodeResult(Result("https://app.example/qr/shop/mosta-bakery", null, null, BarcodeFormat.QR_CODE), null))
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopDetailFragment && text(a, R.id.title) == "モスタ・ベーカリー" })
        assertEquals("東京都目黒区中目黒3-4-5", itemText(a, R.id.shop_detail_map))
        // After a successful read the reader view is gone from the window.
        assertTrue(TestApp.allViews(a).filterIsInstance<DecoratedBarcodeView>().isEmpty())
    }

    @Test
    fun aStampTokenOpensItsShopAndAnUnknownOneShowsTheServersRefusal() {
        val a = TestApp.home()
        // Behind the refused stamp service: what StampView's imprint callback (MostaActivity's) runs with the stamp's token.
        a.runOnUiThread { ShopDetailFragment().onShow("/api/shop/info/stamp/", "stamp-token-cafe", a) }
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopDetailFragment && text(a, R.id.title) == "カフェ・モスタ 本店" })
        assertEquals("03-1234-5678", itemText(a, R.id.shop_detail_tel))
        // The server does not know this token, so it refuses it and its message is shown.
        a.runOnUiThread { ShopDetailFragment().onShow("/api/shop/info/stamp/", "stamp-token-none", a) }
        assertTrue(TestApp.waitForText(a, "スタンプを確認できませんでした"))
        // There is still one back-stack entry, so the refused token opened no second detail.
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun theShopNewsDialogListsTheNewsNewestFirstAndMarksThemRead() {
        val a = TestApp.home()
        openShop(a, "カフェ・モスタ 本店")
        // Tapping the notice line opens the news dialog.
        TestApp.tap(a, R.id.shop_detail_notice)
        assertTrue(TestApp.waitFor { TestApp.dialogTexts(a).contains("6月は毎週金曜日にポイント2倍！") })
        // Each news item is shown as a time and then its text, newest first, followed by the close
        // button.
        assertEquals(listOf("2025/06/01 09:00", "6月は毎週金曜日にポイント2倍！", "2025/05/20 09:00", "5月のおすすめ：いちごのショートケーキ", "閉じる"),
            TestApp.dialogTexts(a))
        assertEquals("お店からのお知らせ　新着なし", text(a, R.id.shop_detail_notice))
        // Opening the dialog records two items seen for this user at shop 1, the number of items
        // it listed, and the notice line changes to "none new".
        assertEquals(2, db.newsSeen["${me()}/1"])
        TestApp.tap(a, "閉じる")
        a.onBackPressed()
        // The list is loaded again, so shop 1's badge turns INVISIBLE once the list fragment is
        // back on top.
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopListFragment && badge(a, "カフェ・モスタ 本店") == View.INVISIBLE })
    }

    @Test
    fun shopTermsReadFromTheDetailAndAgreedWhenATabNeedsThemAreKeptByTheServer() {
        val a = TestApp.home()
        // The card for shop 1 is added first, because the benefit and card tabs tested below are
        // the ones that need the terms.
        db.cards.add(Card(me(), "1", "10000051", now()))
        openShop(a, "カフェ・モスタ 本店")
        TestApp.tap(a, "利用規約")
        assertTrue(TestApp.waitFor { TestApp.dialogTexts(a).any { it.startsWith("カフェ・モスタ ポイントカード利用規約") } })
        // Terms opened from the detail are for reading only and offer no agree button.
        assertFalse(TestApp.dialogTexts(a).contains("同意する"))
        TestApp.tap(a, "閉じる")

        TestApp.tap(a, "特典")
        assertTrue(TestApp.waitFor { TestApp.dialogTexts(a).contains("ポイントカードのご利用には、上記の利用規約への同意が必要です。") })
        // Declining keeps the shopper on the detail screen and stores nothing on the server.
        TestApp.tap(a, "同意しない")
        assertNull(db.acceptedTerms["${me()}/1"])
        assertTrue(TestApp.top(a) is ShopDetailFragment)
        TestApp.tap(a, "特典")
        assertTrue(TestApp.waitFor { TestApp.dialogTexts(a).contains("同意する") })
        // Agreeing opens the benefit list, and the server stores "2" under this user and shop 1.
        TestApp.tap(a, "同意する")
        assertTrue(TestApp.waitFor { TestApp.top(a) is BenefitListFragment })
        assertEquals("2", db.acceptedTerms["${me()}/1"])

        // The shop opened anew from the list: what the server keeps decides.
        a.onBackPressed()
        TestApp.settle()
        a.onBackPressed()
        // A non-null badge means shop 1's row is laid out again and ready to be tapped.
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopListFragment && badge(a, "カフェ・モスタ 本店") != null })
        TestApp.tap(a, "カフェ・モスタ 本店")
        assertTrue(TestApp.waitFor { TestApp.top(a) is ShopDetailFragment })
        TestApp.tap(a, "利用規約")
        // The reopened terms dialog reads its state from the server and reports that the terms are
        // already agreed.
        assertTrue(TestApp.waitFor { TestApp.dialogTexts(a).contains("この利用規約には同意済みです。") })
        TestApp.tap(a, "閉じる")
        TestApp.tap(a, "カード")
        assertTrue(TestApp.waitFor { TestApp.top(a) is PointCardFragment })
        // After agreement the card tab opens with no terms dialog.
        assertTrue(TestApp.dialogTexts(a).isEmpty())
    }

    @Test
    fun joiningAShopsCardFromTheShopBarIssuesAMemberNumberAndShowsIt() {
        val a = TestApp.home()
        // The bakery holds no card for this shopper, so the card tab asks whether to create one.
        openShop(a, "モスタ・ベーカリー")
        TestApp.tap(a, "カード")
        assertTrue(TestApp.texts(a).contains("このお店のポイントカードを作成します。よろしいですか？"))
        TestApp.tap(a, "OK")
        assertTrue(TestApp.waitFor { TestApp.top(a) is PointCardFragment })
        // OK creates the card on the server for shop "3", and the screen shows that card's
        // memberNo.
        val card = db.card(me(), "3")
        assertNotNull(card)
        assertEquals(card!!.memberNo, text(a, R.id.point_card_ashikarada_id))
    }

    /**
     * Builds a card for shop "3", issued 90 days ago, and stores it on the server. Its stamps are
     * +20 at 60 days, 8 used at 20 days and +14 at 5 days, so 34 points were earned in total and
     * 26 remain.
     */
    private fun goldCard(): Card = Card(me(), "3", "10000051", now().minusDays(90), "B-051", "山田次郎", "",
        mutableListOf(Stamp(now().minusDays(60), 20, "add", ""), Stamp(now().minusDays(20), 8, "use", ""), Stamp(now().minusDays(5), 14, "add", "")))
        .also { db.cards.add(it) }

    /** What each panel of the card shows, as drawn: "used", "stamp <date>" or its number. */
    private fun panels(a: FragmentActivity): List<String> {
        val list = TestApp.find<RecyclerView>(a, R.id.point_card_list)
        val adapter = list.adapter!!
        // The adapter's type is Adapter<*>, so it is cast to a typed adapter to call
        // createViewHolder and bindViewHolder.
        @Suppress("UNCHECKED_CAST") val rv = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val holder = rv.createViewHolder(list, rv.getItemViewType(i)).also { rv.bindViewHolder(it, i) }
            val stamp = holder.itemView.findViewById<ImageView>(R.id.point_stamp)
            val label = holder.itemView.findViewById<TextView>(R.id.point_date).text.toString()
            // A hidden stamp means an empty panel, whose label is its number. A stamp with a color
            // filter is a used point. Any other stamp is an earned point, and trimming turns an
            // empty date into plain "stamp".
            when {
                stamp.visibility != View.VISIBLE -> label
                stamp.colorFilter != null -> "used"
                else -> "stamp $label".trim()
            }
        }
    }

    @Test
    fun myPointCardShowsRankNumbersNamePeriodTotalAndItsStampedAndUsedPanels() {
        val a = TestApp.home()
        val card = goldCard()
        openShop(a, "モスタ・ベーカリー")
        TestApp.tap(a, "カード")
        assertTrue(TestApp.waitFor { TestApp.top(a) is PointCardFragment })
        // A gold rank is shown through the rank view's background resource.
        assertEquals(R.drawable.ic_rank_gold, shadowOf(TestApp.find<View>(a, R.id.point_card_rank).background).createdFromResId)
        assertEquals("10000051", text(a, R.id.point_card_ashikarada_id))
        assertEquals("B-051", text(a, R.id.point_card_number))
        assertEquals("山田次郎", text(a, R.id.point_card_name))
        // The card is valid for 12 months from the date it was issued.
        assertEquals(card.issued.plusMonths(12).format(DAY), text(a, R.id.point_card_period))
        // The balance is 20 − 8 + 14 = 26.
        assertEquals("26", text(a, R.id.point_card_score))
        // The cumulative total counts only the additions: 20 + 14 = 34.
        assertEquals("これまでの累計ポイント：34P", text(a, R.id.point_card_explanation))
        val drawn = panels(a)
        assertEquals(60, drawn.size)
        // The first 8 panels are the points that were used.
        assertEquals(List(8) { "used" }, drawn.take(8))
        // The remaining 12 of the first 20 points fill panels 8 to 19, and only the last of them
        // carries its date.
        assertEquals(List(11) { "stamp" } + "stamp ${now().minusDays(60).format(DAY)}", drawn.subList(8, 20))
        // The 14 points added five days ago fill panels 20 to 33, and only the last carries its
        // date.
        assertEquals(List(13) { "stamp" } + "stamp ${now().minusDays(5).format(DAY)}", drawn.subList(20, 34))
        // Panels 34 to 59, 26 in all, are empty and numbered 1 to 26.
        assertEquals((1..26).map { "$it" }, drawn.drop(34))
        assertFalse(shown(a, R.id.point_card_qr_button))
    }

    @Test
    fun theLastPanelOfTheChargeCardAddsThirtyMorePanelsAfterTheConfirm() {
        val a = TestApp.home()
        goldCard()
        openShop(a, "モスタ・ベーカリー")
        // The charge tab opens the same card screen.
        TestApp.tap(a, "ためる")
        assertTrue(TestApp.waitFor { TestApp.top(a) is PointCardFragment })
        val list = TestApp.find<RecyclerView>(a, R.id.point_card_list)
        // Position 59 is the last of the 60 panels. The !! fails the test if that panel is not
        // laid out.
        list.layoutManager!!.findViewByPosition(59)!!.performClick()
        TestApp.settle()
        assertTrue(TestApp.dialogTexts(a).contains("ポイントパネルを30マス追加しますか？"))
        TestApp.tap(a, "OK")
        val drawn = panels(a)
        assertEquals(90, drawn.size)
        // The 30 added panels make 90 in all, so the empty panels now run from 1 to 56 (90 − 34).
        assertEquals((1..56).map { "$it" }, drawn.drop(34))
    }
}
