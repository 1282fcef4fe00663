package jp.co.norratro.mosta.view.custom

import jp.co.norratro.mosta.R

/**
 * Layout resource used for every PointSpinner row.
 */
internal const val ITEM_LAYOUT_ID = R.layout.item_spinner
