// Stand-in for the app's backend server (R.string.server), which can't be had: a small working
// replacement on the JDK's HTTP server. This file holds start/reset/stop, request parsing, the
// answer envelope, the session checks and the public image paths; Routes.kt holds the endpoints.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

/** Who may call a path: AUTH anyone; USER a proven device session; STAFF_LOGIN a proven session;
 *  STAFF a staff login on the session; PUSH a staff login with the push role; POINT staff, or a user with a stamp token. */
enum class Access { AUTH, USER, STAFF_LOGIN, STAFF, PUSH, POINT }

class Upload(val filename: String, val bytes: ByteArray)

class NotLogin : Exception("ログインしてください")

class Call(val db: Store, val method: String, val sessionId: String, val params: Map<String, List<String>>, val files: Map<String, Upload>) {
    var args: List<String> = emptyList()
    val status = JSONObject()
    val session: Session? get() = db.sessions[sessionId]
    val user: User get() = session?.takeIf { it.proven }?.let { db.users[it.userId] } ?: throw NotLogin()
    val staff: Staff get() = session?.takeIf { it.proven }?.staff ?: throw Refused("スタッフログインが必要です")
    fun param(key: String): String? = params[key]?.firstOrNull()
    fun need(key: String): String = param(key) ?: throw Refused("$key がありません")
    fun list(key: String): List<String> = params[key] ?: emptyList()
}

class Route(val method: String, val pattern: List<String>, val access: Access, val handler: Call.() -> Any?) {
    /** Literal segments must be equal; "{}" takes one id segment ([A-Za-z0-9_-]). Returns the captured ids. */
    fun match(path: List<String>): List<String>? {
        if (path.size != pattern.size) return null
        val args = mutableListOf<String>()
        for (i in path.indices) {
            if (pattern[i] == "{}") { if (!ID.matches(path[i])) return null; args.add(path[i]) }
            else if (pattern[i] != path[i]) return null
        }
        return args
    }
}

val ID = Regex("[A-Za-z0-9_-]+")

class Router {
    val routes = mutableListOf<Route>()
    fun get(path: String, access: Access, handler: Call.() -> Any?) { routes.add(Route("GET", path.split("/"), access, handler)) }
    fun post(path: String, access: Access, handler: Call.() -> Any?) { routes.add(Route("POST", path.split("/"), access, handler)) }
}

object MostaServer {
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private val router = Router().apply { install() }
    @Volatile private var store: Store? = null

    /** The current state, for tests that want to look inside. */
    @JvmStatic val state: Store get() = store ?: Store(readSeed()).also { store = it }

    @JvmStatic @JvmOverloads @Synchronized
    fun start(port: Int = 18080) {
        if (http != null) return
        reset()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val executor = Executors.newCachedThreadPool { r -> Thread(r, "mosta-server").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.start()
        http = server
        pool = executor
    }

    /** Back to the seed state: every session, user, card, push and upload made since is dropped. */
    @JvmStatic @Synchronized
    fun reset() { store = Store(readSeed()) }

    @JvmStatic @Synchronized
    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: 18080
        start(port)
        println("MostaServer: http://127.0.0.1:$port (seed stubs/server/seed.json)")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        val db = state
        if (path.startsWith("/img/")) {
            // One size of each image is held; it also answers at its "_xxhdpi.jpg" name, where the app asks for push images.
            val bytes = synchronized(db) { db.images[path] ?: db.images[path.removeSuffix("_xxhdpi.jpg")] }
            if (ex.requestMethod != "GET" || bytes == null) return send(ex, 404, "text/plain", "not found".toByteArray())
            return send(ex, 200, "image/jpeg", bytes)
        }
        val (params, files) = parse(ex, body)
        val call = Call(db, ex.requestMethod, ex.requestHeaders.getFirst("DGST-Session-Id") ?: "", params, files)
        val segments = path.split("/")
        val found = router.routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
        val json = synchronized(db) {
            val hit = found.firstOrNull { it.first.method == call.method }
            when {
                (ex.requestHeaders.getFirst("DGST-APP-Version")?.toIntOrNull() ?: 0) < db.minAppVersion ->
                    envelope("app_version_too_old", "error", "アプリを更新してください", JSONObject.NULL, call.status)
                found.isEmpty() -> envelope("ok", "error", "不明なAPIです: $path", JSONObject.NULL, call.status)
                hit == null -> envelope("ok", "error", "${call.method} は使えません: $path", JSONObject.NULL, call.status)
                else -> try {
                    call.args = hit.second
                    check(call, hit.first.access)
                    envelope("ok", "ok", "", hit.first.handler(call) ?: JSONObject.NULL, call.status)
                } catch (e: NotLogin) {
                    envelope("not_login", "error", e.message!!, JSONObject.NULL, call.status)
                } catch (e: Refused) {
                    envelope("ok", e.apiStatus, e.message!!, JSONObject.NULL, call.status)
                } catch (e: Exception) {
                    e.printStackTrace()
                    envelope("ok", "error", "サーバーエラー: $e", JSONObject.NULL, call.status)
                }
            }
        }
        send(ex, if (found.isEmpty()) 404 else 200, "application/json; charset=utf-8", json.toString().toByteArray())
    }

    private fun check(call: Call, access: Access) {
        when (access) {
            Access.AUTH -> {}
            Access.USER -> call.user
            Access.STAFF_LOGIN -> if (call.session?.proven != true) throw Refused("端末の認証が済んでいません")
            Access.STAFF -> call.staff
            Access.PUSH -> if (!call.staff.rolePush) throw Refused("プッシュ通知の権限がありません")
            Access.POINT -> if (!call.param("token").isNullOrEmpty() && call.param("member_no") == null) call.user else call.staff
        }
    }

    private fun envelope(server: String, api: String, error: String, result: Any, status: JSONObject): JSONObject =
        JSONObject().put("status", status.put("server_status", server).put("api_status", api).put("error", error)).put("result", result)

    /** Form fields (urlencoded body or query) and multipart parts; a part with a filename is a file. */
    private fun parse(ex: HttpExchange, body: ByteArray): Pair<Map<String, List<String>>, Map<String, Upload>> {
        val params = mutableMapOf<String, MutableList<String>>()
        val files = mutableMapOf<String, Upload>()
        fun form(text: String?) {
            for (pair in (text ?: "").split("&").filter { it.isNotEmpty() }) {
                val (k, v) = (pair.split("=", limit = 2) + "").let { decode(it[0]) to decode(it[1]) }
                params.getOrPut(k) { mutableListOf() }.add(v)
            }
        }
        form(ex.requestURI.rawQuery)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/", ignoreCase = true)) {
            MultipartReader(body.toResponseBody(type.toMediaTypeOrNull())).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val data = part.body.readByteArray()
                    if (filename != null) files[name] = Upload(filename, data)
                    else params.getOrPut(name) { mutableListOf() }.add(String(data, Charsets.UTF_8))
                }
            }
        } else form(String(body, Charsets.UTF_8))
        return params to files
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
