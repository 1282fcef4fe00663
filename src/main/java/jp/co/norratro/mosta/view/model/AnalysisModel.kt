/*
 * Holds three display strings for the abc count, money and rank values.
 */
package jp.co.norratro.mosta.view.model

class AnalysisModel (
		var abcCount: String = "",
		var abcMoney: String = "",
		var abcRank: String = ""
)
