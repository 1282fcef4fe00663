// Stand-in for the app's backend server (R.string.server), which can't be had: the in-memory state
// of the replacement server, loaded from stubs/server/seed.json, and the rules that derive values from it.
package stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.PublicKey
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class User(val id: String, var pem: String, var key: PublicKey?, var mail: String = "", var password: String = "", var regId: String = "")
class Session(val id: String, var userId: String, var secretHash: String?, var proven: Boolean = false, var staff: Staff? = null,
              val issuedAt: Long = System.currentTimeMillis())
class Staff(val shopId: String, val id: String, var password: String, var userRole: Boolean, var rolePush: Boolean) {
    val key get() = "$shopId/$id"
}
class Stage(var point: Int, var text: String)
class News(val date: LocalDateTime, val text: String)
class Stamp(val date: LocalDateTime, val point: Int, val kind: String, val stage: String)
class Card(val userId: String, val shopId: String, val memberNo: String, val issued: LocalDateTime,
           var customUserId: String = "", var userName: String = "", var comment: String = "",
           val stamps: MutableList<Stamp> = mutableListOf())
class AdminNotice(val id: String, val subject: String, val date: LocalDateTime, val body: String, val readBy: MutableSet<String> = mutableSetOf())
class Push(val id: String, val shopId: String, val type: String, val subject: String, val body: String, val image: String,
           val date: LocalDateTime, val targets: List<String>, val from: Int = 0, val to: Int = 0, val inclusion: Boolean = false,
           val ranks: List<Boolean> = listOf(false, false, false, false))
class Notice(val id: String, val userId: String, val shopId: String, val pushId: String, val subject: String, val body: String,
             val image: String, val date: LocalDateTime, var read: Boolean = false)
class Shop(val id: String, var code: String, var name: String, var catch: String, var address: String, var address2: String,
           var tel: String, var url: String, var holiday: String, var hours: String, var imageList: String, var imageMain: String,
           var bonusText: String, val stages: MutableList<Stage>, var terms: String, var termsVersion: String, var useTerms: Boolean,
           var singlePointOnly: Boolean, val chainShops: List<String>, var merchantId: String, var reservationTel: String,
           var reservationUrl: String, var emergency: Boolean, var showAbc: Boolean, var expirationType: Int, var expirationMonth: Int,
           val news: MutableList<News>)

val TOKYO: ZoneId = ZoneId.of("Asia/Tokyo")
val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
val MINUTE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")
val RANKS = listOf("gold", "silver", "bronze", "")

fun now(): LocalDateTime = LocalDateTime.now(TOKYO).withSecond(0).withNano(0)

class Store(seedText: String) {
    val users = mutableMapOf<String, User>()
    val sessions = mutableMapOf<String, Session>()
    val shops = linkedMapOf<String, Shop>()
    val staff = mutableListOf<Staff>()
    val cards = mutableListOf<Card>()
    val adminNotices = mutableListOf<AdminNotice>()
    val pushes = mutableListOf<Push>()
    val notices = mutableListOf<Notice>()
    val stampTokens = mutableMapOf<String, String>()
    val images = mutableMapOf<String, ByteArray>()
    val newsSeen = mutableMapOf<String, Int>()          // "userId/shopId" -> news items seen
    val acceptedTerms = mutableMapOf<String, String>()  // "userId/shopId" -> accepted terms version
    val outbox = mutableListOf<String>()                // mails and FCM messages that would have been sent
    val rankThreshold = mutableMapOf<String, Int>()
    val pushQuota = mutableMapOf<String, Int>()
    var challengeSeconds = 300                          // how long a login challenge may be answered; 0 refuses every proof
    var minAppVersion = 0                               // an app whose DGST-APP-Version is lower is told it is too old
    var nextMemberNo = 10000001L
    var nextPushId = 1
    var nextNoticeId = 1
    var nextImage = 1

    init {
        val seed = JSONObject(seedText)
        challengeSeconds = seed.getInt("login_challenge_seconds")
        val ranks = seed.getJSONObject("rank_thresholds")
        for (r in RANKS.dropLast(1)) rankThreshold[r] = ranks.getInt(r)
        val quota = seed.getJSONObject("push_quota")
        for (t in listOf("all", "loyal", "revisit")) pushQuota[t] = quota.getInt(t)
        seed.getJSONArray("images").objects { images[it.getString("path")] = jpeg(it.getString("color")) }
        seed.getJSONArray("shops").objects { s ->
            val bonus = s.getJSONObject("bonus")
            val terms = s.getJSONObject("user_terms")
            val exp = s.getJSONObject("expiration")
            val shop = Shop(s.getString("id"), s.getString("code"), s.getString("name"), s.getString("catch"),
                s.getString("address"), s.getString("address2"), s.getString("tel"), s.getString("url"), s.getString("holiday"),
                s.getString("business_hours"), s.getString("image_list"), s.getString("image_main"), bonus.getString("text"),
                mutableListOf(), terms.getString("contents"), terms.getString("version"), terms.getBoolean("use"),
                s.getBoolean("single_point_only"), s.getJSONArray("chain_shops").strings(), s.getString("merchant_id"),
                s.getString("reservation_tel"), s.getString("reservation_url"), s.getBoolean("emergency"),
                s.getBoolean("show_abc_analysis"), exp.getInt("type"), exp.getInt("month"), mutableListOf())
            bonus.getJSONArray("stage").objects { shop.stages.add(Stage(it.getInt("point"), it.getString("text"))) }
            s.getJSONArray("news").objects { shop.news.add(News(parseDate(it.getString("date")), it.getString("text"))) }
            shops[shop.id] = shop
        }
        seed.getJSONArray("staff").objects {
            staff.add(Staff(it.getString("shop_id"), it.getString("id"), it.getString("password"),
                it.getBoolean("user_role"), it.getBoolean("role_push")))
        }
        val tokens = seed.getJSONObject("stamp_tokens")
        for (k in tokens.keys()) stampTokens[k] = tokens.getString(k)
        seed.getJSONArray("admin_notices").objects {
            adminNotices.add(AdminNotice(it.getString("id"), it.getString("subject"), parseDate(it.getString("date")), it.getString("body")))
        }
        val today = now()
        seed.getJSONArray("users").objects { u ->
            val user = User(u.getString("user_id"), "", null, u.getString("mail"), u.getString("password"))
            users[user.id] = user
            u.getJSONArray("cards").objects { c ->
                val card = Card(user.id, c.getString("shop_id"), c.getString("member_no"), today.minusDays(c.getLong("issued_days_ago")),
                    c.getString("custom_user_id"), c.getString("user_name"), c.getString("comment"))
                c.getJSONArray("stamps").objects {
                    card.stamps.add(Stamp(today.minusDays(it.getLong("days_ago")), it.getInt("point"), it.getString("kind"), ""))
                }
                cards.add(card)
                nextMemberNo = maxOf(nextMemberNo, card.memberNo.toLong() + 1)
            }
        }
        seed.getJSONArray("pushes").objects { p ->
            val push = Push(p.getString("id"), p.getString("shop_id"), p.getString("type"), p.getString("subject"), p.getString("body"),
                p.getString("image"), parseDate(p.getString("date")), p.getJSONArray("targets").strings())
            pushes.add(push)
            nextPushId = maxOf(nextPushId, push.id.toInt() + 1)
            deliver(push)
        }
    }

    // ---- lookups -------------------------------------------------------------------------
    fun shop(id: String): Shop = shops[id] ?: throw Refused("お店が見つかりません")
    fun card(userId: String, shopId: String): Card? = cards.firstOrNull { it.userId == userId && it.shopId == shopId }
    fun member(shopId: String, memberNo: String): Card? = cards.firstOrNull { it.shopId == shopId && it.memberNo == memberNo }
    fun members(shopId: String): List<Card> = cards.filter { it.shopId == shopId }.sortedBy { it.memberNo.toLong() }

    // ---- card figures --------------------------------------------------------------------
    fun earned(c: Card) = c.stamps.filter { it.kind != "use" }.sumOf { it.point }
    fun used(c: Card) = c.stamps.filter { it.kind == "use" }.sumOf { it.point }
    fun balance(c: Card?) = if (c == null) 0 else earned(c) - used(c)
    fun rank(c: Card): String = RANKS.first { it == "" || earned(c) >= rankThreshold.getValue(it) }
    fun visits(c: Card) = c.stamps.filter { it.kind != "use" && it.point > 0 }.map { it.date }
    fun lastVisit(c: Card): LocalDateTime? = visits(c).maxOrNull()

    /** Card expiry: type 0 none; 1 = month months after issue; 2 = month months after the last visit (or issue), as the app labels them. */
    fun expiration(c: Card): JSONObject {
        val shop = shop(c.shopId)
        val base = if (shop.expirationType == 2) lastVisit(c) ?: c.issued else c.issued
        return JSONObject().put("type", shop.expirationType)
            .put("date", if (shop.expirationType == 0) "" else base.plusMonths(shop.expirationMonth.toLong()).format(DAY))
    }

    /** ABC analysis of a member among the shop's members by earned points: cumulative share up to 70% A, 90% B, rest C. */
    fun abc(c: Card): Triple<String, String, String> {
        if (!shop(c.shopId).showAbc) return Triple("", "", "")
        val all = members(c.shopId).map { it to maxOf(earned(it), 0) }.sortedByDescending { it.second }
        val total = all.sumOf { it.second }
        var before = 0
        var color = "C"
        for ((m, p) in all) {
            if (m === c) {
                color = if (total == 0 || p == 0) "C" else if (before * 100 < total * 70) "A" else if (before * 100 < total * 90) "B" else "C"
                break
            }
            before += p
        }
        return Triple(visits(c).size.toString(), earned(c).toString(), color)
    }

    // ---- pushes --------------------------------------------------------------------------
    fun pushesThisMonth(shopId: String, type: String): Int {
        val today = now()
        return pushes.count { it.shopId == shopId && it.type == type && it.date.year == today.year && it.date.month == today.month }
    }
    fun pushRest(shopId: String, type: String) = maxOf(0, (pushQuota[type] ?: 0) - pushesThisMonth(shopId, type))
    fun nextReset(): String = LocalDate.now(TOKYO).withDayOfMonth(1).plusMonths(1).format(DAY)

    /** Members of the shop chosen by a push type and its settings. */
    fun targets(shopId: String, type: String, from: Int, to: Int, inclusion: Boolean, ranks: List<Boolean>, list: List<String>): List<Card> {
        val today = LocalDate.now(TOKYO)
        val lo = minOf(from, to)
        val hi = maxOf(from, to)
        val ranked = shop(shopId).showAbc     // ranks only while the analysis is on
        fun ago(d: LocalDateTime) = ChronoUnit.DAYS.between(d.toLocalDate(), today)
        return members(shopId).filter { c ->
            when (type) {
                "loyal" -> ranked && ranks[RANKS.indexOf(rank(c))]
                "revisit" -> if (inclusion) visits(c).any { ago(it) in lo..hi } else lastVisit(c)?.let { ago(it) in lo..hi } ?: false
                "individual" -> c.memberNo in list
                else -> true
            }
        }
    }

    /** Each push becomes a notice for each target user; a user with a push token also gets an FCM message (kept in the outbox). */
    fun deliver(push: Push) {
        val shop = shop(push.shopId)
        for (userId in push.targets.mapNotNull { member(push.shopId, it)?.userId }.distinct()) {
            val notice = Notice((nextNoticeId++).toString(), userId, push.shopId, push.id, push.subject, push.body, push.image, push.date)
            notices.add(notice)
            users[userId]?.regId?.takeIf { it.isNotEmpty() }?.let {
                outbox.add("FCM to $it: " + JSONObject().put("id", notice.id).put("shop_name", shop.name).put("subject", push.subject)
                    .put("thumbnail", shop.imageList).put("main_image", push.image))
            }
        }
    }

    fun newImage(prefix: String) = "$prefix-${nextImage++}"
}

class Refused(message: String, val apiStatus: String = "error") : Exception(message)

fun parseDate(s: String): LocalDateTime =
    if (s.length > 10) LocalDateTime.parse(s, MINUTE) else LocalDate.parse(s, DAY).atStartOfDay()

fun JSONArray.objects(each: (JSONObject) -> Unit) { for (i in 0 until length()) each(getJSONObject(i)) }
fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

/** A small one-colour JPEG, so no binary image has to be shipped. */
fun jpeg(color: String): ByteArray {
    System.setProperty("java.awt.headless", "true")
    val image = BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.decode(color)
    g.fillRect(0, 0, 96, 64)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
}

fun readSeed(): String = File("stubs/server/seed.json").readText()
