package jp.co.norratro.mosta.view.custom

/**
 * Layout resource used for every PointSpinner row.
 */
internal const val ITEM_LAYOUT_ID = 2131427437 // R.layout.item_spinner
