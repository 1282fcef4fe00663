/*
 * Holds one notice's text fields, its contact details, its date, a body image, a push count and an
 * unread-badge flag.
 */
package jp.co.norratro.mosta.view.model

class NoticeModel (
		val showBadgeUnreadFlag: Boolean = false,
		var pushCount: String = "",
		var noticeId: String = "",
		var type: String = "",
		val from: String = "",
		val title: String = "",
		val infoTel: String = "",
		val infoWeb: String = "",
		val body: String = "",
		val date: String = "",
		val bodyImage: String = ""
)
