/*
 * Holds a benefit's number, name and point value, all as strings.
 */
package jp.co.norratro.mosta.view.model

class BenefitModel (
		val number: String = "",
		var point: String = "",
		val name: String = ""
)
