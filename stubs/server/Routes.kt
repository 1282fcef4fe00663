// Stand-in for the app's backend server (R.string.server), which can't be had: every API path the
// app calls, each answer computed from the request and the Store.
package stubs.server

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import org.json.JSONArray
import org.json.JSONObject
import stubs.server.Access.AUTH
import stubs.server.Access.POINT
import stubs.server.Access.PUSH
import stubs.server.Access.STAFF
import stubs.server.Access.STAFF_LOGIN
import stubs.server.Access.USER

private val random = SecureRandom()
private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
private fun md5(bytes: ByteArray) = hex(MessageDigest.getInstance("MD5").digest(bytes))
private fun flag(b: Boolean) = if (b) "1" else "0"
private fun arr(items: List<Any>) = JSONArray().also { a -> items.forEach { a.put(it) } }

fun parsePem(pem: String): PublicKey {
    val b64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
        .replace(" ", "+").replace(Regex("\\s"), "")
    return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(b64)))
}

// ---- JSON views ---------------------------------------------------------------------------
private fun Store.unread(user: User, shop: Shop) = maxOf(0, shop.news.size - (newsSeen["${user.id}/${shop.id}"] ?: 0)).toString()

private fun Store.listJson(shop: Shop, user: User) = JSONObject().put("id", shop.id).put("image", shop.imageList)
    .put("name", shop.name).put("catch", shop.catch).put("unread_news_count", unread(user, shop))

private fun bonusJson(shop: Shop) = JSONObject().put("text", shop.bonusText)
    .put("stage", arr(shop.stages.map { JSONObject().put("point", it.point.toString()).put("text", it.text) }))

private fun Store.infoJson(shop: Shop, user: User): JSONObject {
    val card = card(user.id, shop.id)
    return listJson(shop, user).put("merchant_id", shop.merchantId).put("member_no", card?.memberNo ?: "")
        .put("single_point_only", flag(shop.singlePointOnly)).put("use_user_terms", flag(shop.useTerms))
        .put("image", shop.imageMain).put("code", shop.code).put("reservation_tel", shop.reservationTel)
        .put("reservation_url", shop.reservationUrl).put("bonus", bonusJson(shop)).put("point", balance(card).toString())
        .put("address", shop.address).put("address2", shop.address2).put("tel", shop.tel).put("url", shop.url)
        .put("holiday", shop.holiday).put("business_hours", shop.hours).put("user_terms_version", shop.termsVersion)
        .put("accepted_user_terms_version", acceptedTerms["${user.id}/${shop.id}"] ?: "")
        .put("chain_shops", arr(shop.chainShops.mapNotNull { shops[it] }.map {
            JSONObject().put("id", it.id).put("image", it.imageList).put("name", it.name)
        }))
}

private fun configJson(shop: Shop) = JSONObject()
    .put("card", JSONObject().put("expiration", JSONObject().put("type", shop.expirationType.toString()).put("month", shop.expirationMonth.toString())))
    .put("bonus", bonusJson(shop)).put("emergency", flag(shop.emergency))
    .put("image", JSONObject().put("list", shop.imageList).put("main", shop.imageMain))
    .put("name", shop.name).put("catch", shop.catch).put("address", shop.address).put("address2", shop.address2)
    .put("tel", shop.tel).put("holiday", shop.holiday).put("business_hours", shop.hours).put("url", shop.url)
    .put("use_user_terms", flag(shop.useTerms)).put("show_abc_analysis", flag(shop.showAbc))

private fun memberJson(c: Card) = JSONObject().put("member_no", c.memberNo).put("custom_user_id", c.customUserId)
    .put("user_name", c.userName).put("comment", c.comment)

private fun noticeJson(n: Notice, shop: Shop) = JSONObject().put("notice_id", n.id).put("shop_name", shop.name)
    .put("subject", n.subject).put("date", n.date.format(MINUTE))

// ---- helpers on a call ----------------------------------------------------------------------
private fun Call.account(): User {
    val mail = need("mail")
    val password = need("password")
    return db.users.values.firstOrNull { it.mail.isNotEmpty() && it.mail.equals(mail, true) && it.password == password }
        ?: throw Refused("メールアドレスまたはパスワードが違います")
}

private fun Call.count(): Int = param("count")?.toIntOrNull() ?: Int.MAX_VALUE

private fun Call.arg(i: Int, allowed: List<String>): String = args[i].takeIf { it in allowed } ?: throw Refused("不明な種類です: ${args[i]}")

private fun Call.flagParam(): Boolean = when (need("flag")) { "1" -> true; "0" -> false; else -> throw Refused("flag は 1 か 0 です") }

private fun Call.staffShop(): Shop = db.shop(staff.shopId)

/** The members a push of this type reaches, from the form (check and send share it). */
private fun Call.pushTargets(type: String): List<Card> = db.targets(staff.shopId, type,
    param("from")?.toIntOrNull() ?: 0, param("to")?.toIntOrNull() ?: 0, param("inclusion_flag") == "1",
    listOf("gold", "silver", "bronze", "other").map { param(it) == "1" }, list("member_list[]"))

private fun Call.sendPush(type: String): JSONObject {
    val shop = staffShop()
    val subject = need("subject")
    val body = need("body")
    if (type != "individual" && db.pushRest(shop.id, type) <= 0) throw Refused("今月の配信可能回数を使い切りました")
    val targets = pushTargets(type)
    if (targets.isEmpty()) throw Refused("配信対象のお客様がいません")
    val id = (db.nextPushId++).toString()
    val image = files["image"]?.let { db.images["/img/push/$id.jpg"] = it.bytes; "/img/push/$id.jpg" } ?: ""
    val push = Push(id, shop.id, type, subject, body, image, now(), targets.map { it.memberNo },
        param("from")?.toIntOrNull() ?: 0, param("to")?.toIntOrNull() ?: 0, param("inclusion_flag") == "1",
        listOf("gold", "silver", "bronze", "other").map { param(it) == "1" })
    db.pushes.add(push)
    db.deliver(push)
    return JSONObject().put("push_id", id).put("count", targets.size)
}

private fun Call.point(kind: String): JSONObject {
    val point = need("point").toIntOrNull() ?: throw Refused("ポイントが正しくありません")
    val token = param("token") ?: ""
    val memberNo = param("member_no")
    val card = if (token.isNotEmpty() && memberNo == null) {
        val shop = db.shop(db.stampTokens[token] ?: throw Refused("スタンプを確認できませんでした"))
        if (shop.emergency) throw Refused("このお店のスタンプは現在停止しています")
        db.card(user.id, shop.id) ?: throw Refused("このお店のカードがありません")
    } else db.member(staff.shopId, memberNo ?: "") ?: throw Refused("会員番号が見つかりません")
    if (kind == "use" && point <= 0) throw Refused("ポイントが正しくありません")
    if (kind == "use" && point > db.balance(card)) throw Refused("ポイントが足りません")
    if (kind == "add" && point == 0) throw Refused("ポイントを選んでください")
    card.stamps.add(Stamp(now(), point, kind, param("stage") ?: ""))
    return JSONObject().put("member_no", card.memberNo).put("point", db.balance(card).toString())
}

private fun Call.setField(value: String) {
    val shop = staffShop()
    when (args[0]) {
        "name" -> shop.name = value
        "catch" -> shop.catch = value
        "address" -> shop.address = value
        "address2" -> shop.address2 = value
        "tel" -> shop.tel = value
        "holiday" -> shop.holiday = value
        "business_hours" -> shop.hours = value
        else -> throw Refused("不明な項目です: ${args[0]}")
    }
}

private fun Call.stage(): Stage {
    val n = Regex("stage([1-5])").matchEntire(args[0])?.groupValues?.get(1)?.toInt() ?: throw Refused("不明な特典です: ${args[0]}")
    val shop = staffShop()
    while (shop.stages.size < n) shop.stages.add(Stage(0, ""))
    return shop.stages[n - 1]
}

// ---- the paths ------------------------------------------------------------------------------
fun Router.install() {
    // Device login
    post("/api/auth/register_user_id", AUTH) {
        val id = need("user_id").takeIf { ID.matches(it) } ?: throw Refused("user_id が正しくありません")
        val key = try { parsePem(need("public_key")) } catch (e: Exception) { throw Refused("公開鍵を読めません") }
        val old = db.users[id]
        if (old != null && old.key?.encoded?.contentEquals(key.encoded) != true) throw Refused("このユーザーIDは登録済みです")
        db.users[id] = old ?: User(id, need("public_key"), key)
        JSONObject().put("user_id", id)
    }
    post("/api/auth/login", AUTH) {
        val user = db.users[need("user_id")] ?: throw Refused("ユーザーが見つかりません", "user_not_found")
        val key = user.key ?: throw Refused("このユーザーには鍵が登録されていません", "user_not_found")
        val secret = ByteArray(32).also { random.nextBytes(it) }
        val sid = hex(ByteArray(20).also { random.nextBytes(it) })
        db.sessions[sid] = Session(sid, user.id, md5(secret), false, session?.staff)
        status.put("session_id", sid)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        Base64.getEncoder().encodeToString(cipher.doFinal(secret))
    }
    post("/api/auth/report_login_hash", AUTH) {
        val s = session ?: throw Refused("セッションが見つかりません")
        val hash = need("hash").lowercase()
        // Tolerant of parallel logins: any pending challenge of the same user proves this session.
        val proof = db.sessions.values.firstOrNull { it.userId == s.userId && it.secretHash == hash }
            ?: throw Refused("ログインの確認に失敗しました")
        proof.secretHash = null
        if (System.currentTimeMillis() - proof.issuedAt >= db.challengeSeconds * 1000L) throw Refused("ログインの有効期限が切れました")
        proof.proven = true
        s.proven = true
        JSONObject().put("user_id", s.userId)
    }
    post("/api/auth/check_registered_mail", AUTH) {
        val user = session?.takeIf { it.proven }?.let { db.users[it.userId] } ?: db.users[param("uu_id") ?: ""]
        user?.mail?.isNotEmpty() ?: false
    }

    // Account backup (mail + password) of the session's user
    post("/api/user/register_password", USER) {
        val mail = need("mail").trim()
        val password = need("password")
        if (mail.isEmpty() || password.isEmpty()) throw Refused("メールアドレスとパスワードを入力してください")
        if (db.users.values.any { it !== user && it.mail.equals(mail, true) }) throw Refused("このメールアドレスは使われています")
        user.mail = mail
        user.password = password
        JSONObject()
    }
    post("/api/user/account_login/check", USER) {
        val account = account()
        arr(db.cards.filter { it.userId == account.id }.map {
            JSONObject().put("point", db.balance(it).toString()).put("shop_name", db.shop(it.shopId).name)
        })
    }
    post("/api/user/account_login/do", USER) {
        val account = account()
        val me = user
        if (account !== me) {
            account.pem = me.pem          // the app keeps its own keys, so the account's user takes them
            account.key = me.key
            session!!.userId = account.id
        }
        account.id
    }
    post("/api/user/reset_password", USER) {
        val mail = need("mail").trim()
        val account = db.users.values.firstOrNull { it.mail.isNotEmpty() && it.mail.equals(mail, true) }
            ?: throw Refused("このメールアドレスは登録されていません")
        account.password = (1..8).map { "abcdefghjkmnpqrstuvwxyz23456789"[random.nextInt(31)] }.joinToString("")
        db.outbox.add("Mail to ${account.mail}: 新しいパスワード ${account.password}")
        JSONObject()
    }
    post("/api/user/push/regist", USER) {
        user.regId = need("reg_id")
        JSONObject()
    }

    // User notices: the pushes this user received
    get("/api/user/notice/unread", USER) {
        JSONObject().put("unread", db.notices.any { it.userId == user.id && !it.read })
    }
    get("/api/user/notice/list", USER) {
        val mine = db.notices.filter { it.userId == user.id }.sortedWith(compareByDescending<Notice> { it.date }.thenByDescending { it.id.toInt() })
        JSONObject().put("list", arr(mine.map { noticeJson(it, db.shop(it.shopId)).put("unread", !it.read) }))
    }
    get("/api/user/notice/{}", USER) {
        val n = db.notices.firstOrNull { it.id == args[0] && it.userId == user.id } ?: throw Refused("お知らせが見つかりません")
        n.read = true
        val shop = db.shop(n.shopId)
        noticeJson(n, shop).put("body", n.body).put("main_image", n.image)
            .put("reservation_tel", shop.reservationTel).put("reservation_url", shop.reservationUrl)
    }

    // Shops and cards
    post("/api/user/cards", USER) {
        arr(db.cards.filter { it.userId == user.id }.take(count()).map { JSONObject().put("shop", db.listJson(db.shop(it.shopId), user)) })
    }
    post("/api/shop/search", USER) {
        arr(db.shops.values.take(count()).map { db.listJson(it, user) })
    }
    get("/api/shop/info/code/{}", USER) {
        db.infoJson(db.shops.values.firstOrNull { it.code == args[0] } ?: throw Refused("お店が見つかりません"), user)
    }
    get("/api/shop/info/stamp/{}", USER) {
        db.infoJson(db.shop(db.stampTokens[args[0]] ?: throw Refused("スタンプを確認できませんでした")), user)
    }
    get("/api/shop/info/{}", USER) { db.infoJson(db.shop(args[0]), user) }
    get("/api/shop/card/new/{}", USER) {
        val shop = db.shop(args[0])
        val card = db.card(user.id, shop.id)
            ?: Card(user.id, shop.id, (db.nextMemberNo++).toString(), now()).also { db.cards.add(it) }
        JSONObject().put("member_no", card.memberNo)
    }
    get("/api/shop/card/{}", USER) {
        val card = db.card(user.id, db.shop(args[0]).id) ?: throw Refused("このお店のカードがありません")
        JSONObject().put("rank", db.rank(card)).put("custom_user_id", card.customUserId).put("user_name", card.userName)
            .put("expiration", db.expiration(card)).put("point", db.balance(card).toString()).put("use", db.used(card).toString())
            .put("member_no", card.memberNo)
            .put("saved_stamps", arr(card.stamps.sortedBy { it.date }.map {
                JSONObject().put("date", it.date.format(DAY)).put("point", it.point).put("kind", it.kind)
            }))
    }
    get("/api/shop/news/{}", USER) {
        val shop = db.shop(args[0])
        db.newsSeen["${user.id}/${shop.id}"] = shop.news.size
        arr(shop.news.reversed().map { JSONObject().put("date", it.date.format(MINUTE)).put("text", it.text) })
    }
    get("/api/shop/user_terms/{}", USER) {
        val shop = db.shop(args[0])
        JSONObject().put("use", if (shop.useTerms) 1 else 0).put("contents", shop.terms)
    }
    post("/api/shop/user_terms/accept", USER) {
        val shop = db.shop(need("id"))
        db.acceptedTerms["${user.id}/${shop.id}"] = need("version")
        JSONObject().put("accepted_user_terms_version", need("version"))
    }

    // Staff login and admin notices
    post("/api/shop_admin/login", STAFF_LOGIN) {
        val shop = db.shops.values.firstOrNull { it.code == need("code") }
        val staff = db.staff.firstOrNull { it.shopId == shop?.id && it.id == need("id") && it.password == need("password") }
            ?: throw Refused("店舗コード、IDまたはパスワードが違います")
        session!!.staff = staff
        JSONObject().put("shop_id", staff.shopId.toInt()).put("user_role", flag(staff.userRole)).put("role_push", flag(staff.rolePush))
    }
    get("/api/shop_admin/get_unread_admin_notice_flag", STAFF) {
        JSONObject().put("unread_admin_notice_flag", db.adminNotices.any { staff.key !in it.readBy })
    }
    get("/api/shop_admin/get_admin_notice_list/{}/{}", STAFF) {
        val from = args[0].toIntOrNull() ?: 0
        val n = args[1].toIntOrNull() ?: Int.MAX_VALUE
        JSONObject().put("list", arr(db.adminNotices.sortedByDescending { it.date }.drop(from).take(n).map {
            JSONObject().put("id", it.id).put("subject", it.subject).put("date", it.date.format(MINUTE)).put("unread", staff.key !in it.readBy)
        }))
    }
    get("/api/shop_admin/get_admin_notice/{}", STAFF) {
        val n = db.adminNotices.firstOrNull { it.id == args[0] } ?: throw Refused("お知らせが見つかりません")
        n.readBy.add(staff.key)
        JSONObject().put("id", n.id).put("subject", n.subject).put("date", n.date.format(MINUTE)).put("body", n.body)
    }

    // Shop config (literal paths first, then the field paths)
    get("/api/shop_admin/config/show_abc_analysis", PUSH) { if (staffShop().showAbc) 1 else 0 }
    post("/api/shop_admin/config/show_abc_analysis", PUSH) { staffShop().showAbc = flagParam(); JSONObject() }
    post("/api/shop_admin/config/emergency", STAFF) { staffShop().emergency = flagParam(); JSONObject() }
    post("/api/shop_admin/config/use_user_terms", STAFF) { staffShop().useTerms = flagParam(); JSONObject() }
    post("/api/shop_admin/config/card/expiration", STAFF) {
        val type = need("type").toIntOrNull()?.takeIf { it in 0..2 } ?: throw Refused("期限の種類が正しくありません")
        val month = if (type == 0) 0 else need("month").toIntOrNull()?.takeIf { it in 1..12 } ?: throw Refused("月数は1から12です")
        staffShop().apply { expirationType = type; expirationMonth = month }
        configJson(staffShop())
    }
    post("/api/shop_admin/config/image/{}", STAFF) {
        val kind = arg(0, listOf("list", "main"))
        val file = files["file"]?.takeIf { it.bytes.isNotEmpty() } ?: throw Refused("画像がありません")
        val shop = staffShop()
        val path = db.newImage("/img/shop/${shop.id}/$kind")
        db.images[path + "_xxhdpi.jpg"] = file.bytes
        if (kind == "list") shop.imageList = path else shop.imageMain = path
        JSONObject().put("image", path)
    }
    post("/api/shop_admin/config/bonus/text", STAFF) { staffShop().bonusText = need("value"); JSONObject() }
    post("/api/shop_admin/config/bonus/{}/point", STAFF) {
        val point = need("value").toIntOrNull()?.takeIf { it >= 0 } ?: throw Refused("ポイントは0以上の数です")
        stage().point = point
        JSONObject()
    }
    post("/api/shop_admin/config/bonus/{}/text", STAFF) { stage().text = need("value"); JSONObject() }
    post("/api/shop_admin/config/{}", STAFF) { setField(need("value")); JSONObject() }
    // A GET (the app sends one when a field is saved empty) answers the whole config.
    get("/api/shop_admin/config", STAFF) { configJson(staffShop()) }
    get("/api/shop_admin/config/{}", STAFF) { configJson(staffShop()) }
    get("/api/shop_admin/config/{}/{}", STAFF) { configJson(staffShop()) }
    get("/api/shop_admin/config/{}/{}/{}", STAFF) { configJson(staffShop()) }

    // Points, members, shop news
    post("/api/shop_admin/point/add", POINT) { point("add") }
    post("/api/shop_admin/point/use", POINT) { point("use") }
    get("/api/shop_admin/point/history/{}", STAFF) {
        val card = db.member(staff.shopId, args[0])
        val (visit, purchase, color) = card?.let { db.abc(it) } ?: Triple("", "", "")
        JSONObject().put("point", db.balance(card).toString())
            .put("abc_analysis", JSONObject().put("visit", visit).put("purchase", purchase).put("color", color))
            .put("list", arr((card?.stamps ?: mutableListOf()).sortedByDescending { it.date }.map {
                JSONObject().put("date", it.date.format(MINUTE)).put("kind", it.kind).put("point", it.point.toString())
            }))
    }
    get("/api/shop_admin/custom_user_id/{}", STAFF) { db.member(staff.shopId, args[0])?.let { memberJson(it) } }
    post("/api/shop_admin/custom_user_id/", STAFF) {
        val card = db.member(staff.shopId, need("member_no")) ?: throw Refused("会員番号が見つかりません")
        card.customUserId = param("custom_user_id") ?: card.customUserId
        card.userName = param("user_name") ?: card.userName
        card.comment = param("comment") ?: card.comment
        memberJson(card)
    }
    get("/api/shop_admin/news/history", STAFF) {
        arr(staffShop().news.reversed().map { JSONObject().put("date", it.date.format(MINUTE)).put("text", it.text) })
    }
    post("/api/shop_admin/news/add", STAFF) {
        val text = need("text").takeIf { it.isNotBlank() } ?: throw Refused("お知らせを入力してください")
        staffShop().news.add(News(now(), text))
        JSONObject()
    }

    // Pushes
    val kinds = listOf("all", "loyal", "revisit")
    get("/api/shop_admin/push/{}/availability", PUSH) {
        JSONObject().put("date", db.nextReset()).put("rest", db.pushRest(staff.shopId, arg(0, kinds)))
    }
    post("/api/shop_admin/push/{}/check", PUSH) { pushTargets(arg(0, kinds)).size }
    get("/api/shop_admin/push/{}/history", PUSH) {
        val type = arg(0, kinds + "individual")
        JSONObject().put("list", arr(db.pushes.filter { it.shopId == staff.shopId && it.type == type }.sortedByDescending { it.id.toInt() }.map {
            JSONObject().put("push_id", it.id).put("subject", it.subject).put("date", it.date.format(MINUTE))
        }))
    }
    post("/api/shop_admin/push/{}", PUSH) { sendPush(arg(0, kinds)) }
    post("/api/shop_admin/user_push", PUSH) { sendPush("individual") }
    get("/api/shop_admin/push/{}", PUSH) {
        val p = db.pushes.firstOrNull { it.id == args[0] && it.shopId == staff.shopId } ?: throw Refused("配信が見つかりません")
        val json = JSONObject().put("type", p.type).put("count", p.targets.size).put("subject", p.subject).put("body", p.body).put("image", p.image)
        if (p.type == "revisit") json.put("from", p.from).put("to", p.to).put("inclusion_flag", flag(p.inclusion))
        if (p.type == "loyal") listOf("gold", "silver", "bronze", "other").forEachIndexed { i, r -> json.put(r, p.ranks[i]) }
        json
    }
    post("/api/shop_admin/user_search", PUSH) {
        val all = db.members(staff.shopId)
        fun has(field: String, get: (Card) -> String) = all.filter { get(it).contains(param(field) ?: "", ignoreCase = true) }
        val found = when {
            param("custom_user_id_search_flag") == "1" -> has("custom_user_id") { it.customUserId }
            param("member_no_search_flag") == "1" -> {
                val from = param("member_no_from")?.toLongOrNull() ?: Long.MIN_VALUE
                val to = param("member_no_to")?.toLongOrNull() ?: Long.MAX_VALUE
                all.filter { it.memberNo.toLong() in from..to }
            }
            param("user_name_search_flag") == "1" -> has("user_name") { it.userName }
            param("comment_search_flag") == "1" -> has("comment") { it.comment }
            else -> all
        }
        JSONObject().put("data", arr(found.map { memberJson(it) }))
    }
    post("/api/shop_admin/get_pushed_list", PUSH) {
        val p = db.pushes.firstOrNull { it.id == need("push_id") && it.shopId == staff.shopId } ?: throw Refused("配信が見つかりません")
        JSONObject().put("data", arr(p.targets.mapNotNull { db.member(p.shopId, it) }.map { memberJson(it) }))
    }
}
