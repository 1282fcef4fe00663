/*
 * Checks, under MostaRunner, that the launched main screen holds the title bar, the stamp view and
 * a visible navigation bar with three item views.
 */
package jp.co.norratro.mosta

import jp.co.norratro.mosta.view.custom.StampView
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(MostaRunner::class)
class MostaActivityTest {
    @Test
    fun topScreenHoldsTitleStampAndThreeTabs() {
        val activity = TestApp.start()     // its startup ends here, not in the next test
        // A missing id makes findViewById return null, and null fails the is-check, so the assert
        // fails instead of throwing.
        assertTrue(activity.findViewById<android.view.View>(R.id.activity_main_title_bar) is TitleBar)
        assertTrue(activity.findViewById<android.view.View>(R.id.activity_main_stamp) is StampView)
        val bar = activity.findViewById<NavigationMainBar>(R.id.activity_main_navigation_bar)
        assertEquals(android.view.View.VISIBLE, bar.visibility)
        // Only NavigationMainItem children are counted, so other views in the bar do not change
        // the expected three.
        assertEquals(3, (0 until bar.childCount).count { bar.getChildAt(it) is NavigationMainItem })
    }
}
