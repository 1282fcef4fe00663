/*
 * Runs a bottom tab bar whose child views act as tabs chosen by position. Other code can show it,
 * hide it or set its badge through companion calls. Those calls act on the last bar constructed,
 * run on that bar's Activity UI thread, and do nothing when no bar exists or its context is not an
 * Activity. A tap on a child uses that child's index both to highlight the icon and to pick the
 * screen to open.
 */
package jp.co.norratro.mosta.view.custom.navigation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.get
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.view.fragment.user.notice.NoticeListFragment
import jp.co.norratro.mosta.view.fragment.user.search.ShopListFragment

private const val CLASS_NAME = "NavigationMainBar"

class NavigationMainBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * These constants are also child indexes, so the children in the inflated layout must be in
     * this order.
     */
    companion object {
        const val TAB_CARD = 0
        const val TAB_NOTICE = 1
        const val TAB_SEARCH = 2

        /**
         * Every constructor call overwrites this, so a bar created later replaces the earlier one.
         */
        private var instance: NavigationMainBar? = null
        fun show(){

            // This runs before the instance check, so the shop detail bar is hidden even when no
            // main bar exists.
            NavigationShopDetailBar.hiddenn()
            instance?.context?.let {
                if(it is Activity){
                    it.runOnUiThread {
                        instance?.visibility = VISIBLE
                    }
                }
            }
        }
        /**
         * Returns null rather than Unit when there is no bar or its context is not an Activity.
         */
        fun hidden(): Unit? {
            return (instance?.context as? Activity)?.runOnUiThread {
                instance?.visibility = GONE
            }
        }
        fun isShowBadge(showFlag: Boolean): Unit? {
            return (instance?.context as? Activity)?.runOnUiThread {
                // The badge child is looked up by position; if it is not a NavigationMainItem,
                // nothing happens.
                val badgeItem = instance?.get(TAB_NOTICE)
                if (badgeItem is NavigationMainItem){
                    badgeItem.badge(showFlag)
                }
            }
        }
    }

    init {
        // Inflation must come before setup, because setup attaches listeners only to the children
        // that exist at that moment.
        inflate(context,R.layout.custom_navigation_main_bar,this)
        setup()

        instance = this
    }

    // Tapping a tab activates its icon, deactivates the others and opens the tab's screen
    private fun setup(){
        repeat(childCount){ index ->
            val view = this[index]
            view.setOnClickListener {
                repeat(this.childCount){i->
                    val child = this[i]
                    if (child is NavigationMainItem) {
                        if(i != index) {
                            child.active(false)
                        } else {
                            child.active(true)
                            showFragment(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Positions 0 and 2 both open ShopListFragment and differ only in the string resource they
     * pass; any other index is logged as an error.
     */
    private fun showFragment(position: Int){

        when(position){
            TAB_CARD -> {
                ShopListFragment().onShow(R.string.text_02, context)
            }
            TAB_NOTICE -> {
                NoticeListFragment().onShow(context)
            }
            TAB_SEARCH -> {
                ShopListFragment().onShow(R.string.text_04, context)
            }
            else -> {
                Error.logcat(CLASS_NAME, "showFragment", Error.UNKNOWN_TRANSACTION)
            }
        }
    }

    /**
     * Clears the highlight on every tab without opening a screen.
     */
    fun inactiveIcon(){
        repeat(this.childCount){i->
            val child = this[i]
            if(child is NavigationMainItem){
                child.active(false)
            }
        }
    }
}
