// Stand-in for the Qwirkle game server: a plain HTTP server on 127.0.0.1 serving the REST routes of
// the app's *Api.kt interfaces from in-memory state, optionally seeded from a JSON file.
package stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import iut.qwirkle.qwirklemobile.data.remote.api.LoginRequest
import iut.qwirkle.qwirklemobile.data.remote.api.RegisterRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.ExchangeRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.PlayMoveRequest
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class GameServerStub(seed: File? = null, private val port: Int = 0) {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val store = StubStore()
    private val games = StubGames(store)
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${(server ?: error("stub not started")).address.port}/"

    init {
        seed?.let { Seed.load(gson, it, store, games) }
    }

    /** The server's one dispatcher thread handles the requests one at a time, so the state needs no lock. */
    fun start(): GameServerStub {
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Route(val method: String, val path: Regex, val open: Boolean, val run: (Call) -> Pair<Int, Any?>)

    private inner class Call(val me: StubUser?, val args: List<String>, val query: Map<String, String>, val raw: String) {
        val user get() = me!!
        fun id(i: Int = 0) = args[i].toLong()
        fun <T> body(type: Class<T>): T =
            (try { gson.fromJson(raw, type) } catch (e: JsonParseException) { null }) ?: fail(400, "Corps JSON invalide ou absent")
    }

    private fun ok(body: Any?) = 200 to body
    private fun done(message: String) = 200 to mapOf("message" to message)

    private val routes = buildList {
        fun on(method: String, path: String, open: Boolean = false, run: (Call) -> Pair<Int, Any?>) =
            add(Route(method, Regex(path.replace("{id}", "(\\d+)")), open, run))
        val s = store
        val g = games

        on("POST", "api/auth/register", open = true) { 201 to s.register(it.body(RegisterRequest::class.java)) }
        on("POST", "api/auth/login", open = true) { ok(s.login(it.body(LoginRequest::class.java))) }

        on("GET", "api/users") { c -> ok(s.users.values.map { s.userJson(it, it.id == c.user.id) }) }
        on("GET", "api/users/me") { ok(s.userJson(it.user, true)) }
        on("GET", "api/users/me/stats") { ok(s.stats(it.user)) }
        on("GET", "api/users/search") { ok(s.search(it.user, it.query["q"])) }
        on("GET", "api/users/{id}") { c -> ok(s.user(c.id()).let { s.userJson(it, it.id == c.user.id) }) }
        // Reads: [api/]user[s]/(me|{id})/settings. Writes: [api/]user[s]/[me/]settings, either body format.
        on("GET", "(?:api/)?users?/(me|\\d+)/settings") { ok(s.settings(if (it.args[0] == "me") it.user else s.user(it.id()))) }
        on("PUT", "(?:api/)?users?/(?:me/)?settings") { s.updateSettings(it.user, it.body(JsonObject::class.java)); done("Réglages enregistrés") }
        on("GET", "api/rankings") { ok(s.rankings()) }

        on("GET", "api/games") { ok(g.search(it.user, it.query)) }
        on("POST", "api/games") { 201 to g.create(it.user, it.body(CreateGameRequest::class.java)) }
        on("POST", "api/games/{id}/join") { g.join(it.user, it.id()); done("Partie rejointe") }
        on("DELETE", "api/games/{id}/leave") { g.leave(it.user, it.id()); done("Partie quittée") }
        on("GET", "api/games/{id}/lobby") { ok(g.lobby(it.id())) }
        on("GET", "api/games/{id}/simple-info") { ok(g.simpleInfo(it.id())) }
        on("POST", "api/games/{id}/ready") { g.toggleReady(it.user, it.id()); done("Disponibilité changée") }
        on("POST", "api/games/{id}/start") { g.start(it.user, it.id()); done("Partie lancée") }
        on("POST", "api/games/{id}/bots") { g.addBot(it.user, it.id(), it.query["difficulty"]); 201 to mapOf("message" to "Bot ajouté") }
        on("DELETE", "api/games/{id}/bots/{id}") { g.removeBot(it.user, it.id(), it.id(1)); done("Bot retiré") }
        on("PUT", "api/games/{id}/host/{id}") { g.transferHost(it.user, it.id(), it.id(1)); done("Hôte transféré") }
        on("DELETE", "api/games/{id}/players/{id}") { g.kick(it.user, it.id(), it.id(1)); done("Joueur exclu") }
        on("GET", "api/games/{id}/state") { ok(g.state(it.user, it.id())) }
        on("POST", "api/games/{id}/move") { ok(g.move(it.user, it.id(), it.body(PlayMoveRequest::class.java))) }
        on("POST", "api/games/{id}/skip") { g.skip(it.user, it.id()); done("Tour passé") }
        on("POST", "api/games/{id}/exchange") { g.exchange(it.user, it.id(), it.body(ExchangeRequest::class.java)); done("Pièces échangées") }
        on("POST", "api/games/{id}/bot-turn") { g.botTurn(it.user, it.id()); done("Tour du bot joué") }

        on("GET", "api/friends") { ok(s.friends(it.user)) }
        on("GET", "api/friends/requests/received") { ok(s.requests(it.user, received = true)) }
        on("GET", "api/friends/requests/sent") { ok(s.requests(it.user, received = false)) }
        on("POST", "api/friends/request/{id}") { s.sendRequest(it.user, it.id()); 201 to mapOf("message" to "Demande envoyée") }
        on("PUT", "api/friends/{id}/accept") { s.accept(it.user, it.id()); done("Demande acceptée") }
        on("PUT", "api/friends/{id}/decline") { s.decline(it.user, it.id()); done("Demande refusée") }
        on("DELETE", "api/friends/{id}") { s.unfriend(it.user, it.id()); done("Ami retiré") }

        on("GET", "api/notifications") { ok(s.notifications(it.user)) }
        on("PUT", "api/notifications/mark-all-read") { s.markAllRead(it.user); done("Notifications lues") }
        on("PUT", "api/notifications/{id}/read") { s.markRead(it.user, it.id()); done("Notification lue") }
        on("DELETE", "api/notifications/{id}") { s.deleteNote(it.user, it.id()); done("Notification supprimée") }
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            dispatch(ex)
        } catch (e: ApiError) {
            e.status to mapOf("message" to e.message)
        } catch (e: Exception) {
            500 to mapOf("message" to "Erreur du serveur : $e")
        }
        val bytes = if (body == null) ByteArray(0) else gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Pair<Int, Any?> {
        val path = ex.requestURI.path.trim('/')
        val found = routes.mapNotNull { r -> r.path.matchEntire(path)?.let { r to it } }
        if (found.isEmpty()) fail(404, "Route inconnue : /$path")
        val (route, match) = found.firstOrNull { it.first.method == ex.requestMethod } ?: fail(405, "Méthode ${ex.requestMethod} non permise sur /$path")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val me = token?.let(store::userOfToken)
        if (!route.open && me == null) fail(401, "Authentification requise")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            pair.substringBefore('=').decode() to pair.substringAfter('=', "").decode()
        }
        return route.run(Call(me, match.groupValues.drop(1), query, ex.requestBody.readBytes().toString(Charsets.UTF_8)))
    }

    private fun String.decode() = URLDecoder.decode(this, Charsets.UTF_8)
}

/** Usage: GameServerStub PORT [SEED.json]; prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    val stub = GameServerStub(args.getOrNull(1)?.let(::File), args.getOrNull(0)?.toInt() ?: 0).start()
    println(stub.baseUrl)
}
