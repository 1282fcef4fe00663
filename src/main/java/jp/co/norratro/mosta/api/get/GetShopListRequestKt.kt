package jp.co.norratro.mosta.api.get

/**
 * GetShopListRequest compares against this path to decide whether entries are wrapped in a "shop"
 * object.
 */
const val MY_CARD_PATH = "/api/user/cards"
const val SEARCH_PATH = "/api/shop/search"
