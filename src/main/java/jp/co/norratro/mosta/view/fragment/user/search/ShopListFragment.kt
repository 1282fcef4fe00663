/*
 * Loads a shop list with a GetShopListRequest, then shows it in a RecyclerView together with a
 * search bar. onShow and onRestore both go through onReload. onReload shows the progress bar and
 * builds the request. The request's callback stores the result in the shopList field, hides the
 * progress bar and calls the base onShow. That places the fragment in the top container. onSetup
 * then renders shopList and wires the search bar on the UI thread. The search and cancel actions
 * read the same field.
 */
package jp.co.norratro.mosta.view.fragment.user.search

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetShopListRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.SearchBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.ShopModel
import jp.co.norratro.mosta.view.recycler.adapter.ShopAdapter

class ShopListFragment : MostaFragment(R.layout.fragment_shop_list) {

    private var shopList: List<ShopModel> = ArrayList()

    /**
     * tag here is a string resource id. With a null context the path becomes null, and onReload
     * then falls back to the fragment tag or an empty string.
     */
    fun onShow(tag: Int, context: Context?) {
        onReload(path = context?.getString(tag), context = context)
    }

    /**
     * The fragment's own tag is reused as the request path. restoreFlag is set so that the later
     * onShow call receives it.
     */
    override fun onRestore() {
        onReload(path = tag, restoreFlag = true, context = context)
    }

    override fun onReload(path: String?, id: String?, restoreFlag: Boolean, context: Context?) {
        ProgressBar.show()
        NavigationMainBar.show()
        // The callback captures path and restoreFlag, so the base onShow gets the same values this
        // reload started with.
        val onResponse: () -> Unit =
                {
                    ProgressBar.hidden()
                    onShow(
                            context = context,
                            containerId = R.id.activity_main_container_top,
                            tag = path,
                            resetFlag = true,
                            restoreFlag = restoreFlag)
                }
        // Without an explicit path the fragment tag is used as the request path
        getShopListRequest(onResponse = onResponse, path = path ?: tag ?: "", context = context)
    }

    /**
     * If the fragment has no activity, none of the setup below runs.
     */
    override fun onSetup() =
        activity?.runOnUiThread {
            searchBar()
            shopList(shopList = shopList)
            getUnreadNoticeRequest()
        }

    private fun searchBar() {
        requireView()
                .findViewById<SearchBar>(R.id.shop_search_bar)
                .setup(
                        onSearch = {
                            // An empty loaded list never got an adapter, and has nothing to filter.
                            (requireView().findViewById<RecyclerView>(R.id.shop_list).adapter as? ShopAdapter)?.run {
                                // Filtering always starts from the full loaded list, not from the
                                // last result, so each new query searches every shop.
                                search(
                                        onNewList = { shopList(shopList = it) },
                                        searchList = shopList,
                                        text = it)
                            }
                        },
                        onCancel = { shopList(shopList = shopList) },
                        showFlag = tag == getString(R.string.text_04))
    }

    /**
     * An empty list hides the RecyclerView and shows the shop_none text instead. Any other list
     * gets a new ShopAdapter on every call, replacing the previous one.
     */
    private fun shopList(shopList: List<ShopModel>) {
        if (shopList.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.shop_list).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.shop_none).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.shop_list).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.shop_none).visibility = View.GONE
            // A tap sets the inherited reloadFlag and opens ShopDetailFragment, passing the tapped
            // item's value as id.
            requireView().findViewById<RecyclerView>(R.id.shop_list).adapter = ShopAdapter(
                        onClickItem =
                                {
                                    reloadFlag = true
                                    ShopDetailFragment()
                                            .onShow(
                                                    path = Param.GET_SHOP_DETAIL_ID_PATH,
                                                    id = it,
                                                    context = context)
                                },
                        list = shopList)
        }
    }

    /**
     * The loaded list is stored in the field before onResponse runs, so the onShow that follows
     * sees the new data.
     */
    private fun getShopListRequest(onResponse: () -> Unit, path: String, context: Context?): GetShopListRequest =
            GetShopListRequest(
                    onResponse = {
                        shopList = it
                        onResponse()
                    },
                    tag = path,
                    context = context)
}
