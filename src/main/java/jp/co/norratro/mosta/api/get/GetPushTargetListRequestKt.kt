package jp.co.norratro.mosta.api.get

/**
 * Private to this file. It matches the literal path that GetPushTargetListRequest sends.
 */
private const val PATH = "/api/shop_admin/get_pushed_list"
