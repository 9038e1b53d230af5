/*
 * Runs JVM tests of the auth, rankings and profile repositories against local HTTP servers. One
 * test uses a `GameServerStub` loaded from a seed file; the others use `TinyServer`, a JDK
 * `HttpServer` whose `reply` lambda chooses each answer and which records every request in order.
 * `MemoryTokens` keeps the token in a field, so a test can assert whether a session was saved.
 * Ranking filtering, sorting and paging are checked directly on `ClassementUiState` without a
 * server. Several tests assert the exact sequence of request paths, which pins down the order the
 * repositories try their fallback routes.
 */
package iut.qwirkle.qwirklemobile

import com.sun.net.httpserver.HttpServer
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.api.AuthApi
import iut.qwirkle.qwirklemobile.data.remote.api.ClassementApi
import iut.qwirkle.qwirklemobile.data.remote.api.ProfilApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.data.repository.ClassementRepository
import iut.qwirkle.qwirklemobile.data.repository.ProfilRepository
import iut.qwirkle.qwirklemobile.ui.screens.classement.ClassementUiState
import iut.qwirkle.qwirklemobile.ui.screens.classement.GameMode
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.GameServerStub

/** The rules under the account, rankings and profile screens, on the plain JVM. */
class AccountsRulesTest {
    /**
     * Only the token is kept. The username passed to `saveSession` is dropped, and `getUsername`
     * always returns null.
     */
    private class MemoryTokens : TokenManager {
        var saved: String? = null
        override fun getToken() = saved
        override fun getUsername(): String? = null
        override fun saveSession(token: String, username: String?) { saved = token }
        override fun clear() { saved = null }
    }

    /** A server of the test's own: [reply] answers each "METHOD path" and its body; calls keeps them in order. */
    private class TinyServer(val reply: (String, String) -> Pair<Int, String>) {
        val calls = mutableListOf<String>()
        /**
         * Port 0 lets the system choose a free port, which is read back below for the base URL.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The call key uses the URI's path with its leading slash removed and no query string,
            // for example "GET api/rankings". The path-only key is what `reply` matches on; the
            // recorded entry below appends the body.
            createContext("/") { ex ->
                val call = "${ex.requestMethod} ${ex.requestURI.path.trimStart('/')}"
                // The body is read in full before replying, so a recorded entry always includes
                // what the client sent.
                val body = ex.requestBody.readBytes().decodeToString()
                // `trim` removes the trailing space left when the body is empty, so a GET is
                // recorded as just its method and path.
                calls += "$call $body".trim()
                // With `HttpServer`, a response length of 0 selects chunked encoding, so a body of
                // any size can follow the headers.
                val bytes = reply(call, body).let { (status, text) -> ex.sendResponseHeaders(status, 0); text.toByteArray() }
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        /**
         * Retrofit requires a base URL ending in "/", so the relative API paths resolve under the
         * server's root.
         */
        val retrofit: Retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        fun stop() = server.stop(0)
    }

    @Test
    fun interceptorSendsTheStoredTokenOnlyOnceLoggedIn() {
        // The stub is started and its address set as a system property before `createRetrofit` is
        // called.
        val stub = GameServerStub(File("stubs/seed-example.json")).start()
        System.setProperty("qwirkle.baseUrl", stub.baseUrl)
        val tokens = MemoryTokens()
        val retrofit = RetrofitClient.createRetrofit(AuthInterceptor(tokens))
        val userApi = RetrofitClient.provideUserApi(retrofit)
        runBlocking {
            // With no token stored yet, the stub answers `getMe` with 401.
            assertEquals(401, userApi.getMe().code())
            // Login saves the token through `MemoryTokens`, and the same instance feeds the
            // interceptor, so the next `getMe` is authenticated as "bob".
            AuthRepository(RetrofitClient.provideAuthApi(retrofit), tokens).login("bob", "bob-pass").getOrThrow()
            assertEquals("bob", userApi.getMe().body()?.username)
        }
        stub.stop()
    }

    @Test
    fun authFailuresKeepNoSession() {
        // Login answers 200 with a blank token; every other call gets 502.
        val server = TinyServer { call, _ -> if (call.endsWith("login")) 200 to """{"token":" "}""" else 502 to "Bad gateway" }
        val tokens = MemoryTokens()
        val auth = AuthRepository(server.retrofit.create(AuthApi::class.java), tokens)
        runBlocking {
            // A 200 reply whose token is blank still counts as a failure, reported as "HTTP 200",
            // and nothing is saved.
            assertEquals("HTTP 200", auth.login("ann", "pw").exceptionOrNull()?.message)
            // A 502 on register surfaces as a failed `Result` with the message "HTTP 502".
            assertEquals("HTTP 502", auth.register("ann@x.org", "ann", "pw").exceptionOrNull()?.message)
            // Once the server is stopped the connection fails. That failure also comes back as a
            // failed `Result` rather than an exception escaping `runBlocking`.
            server.stop()
            assertTrue(auth.login("ann", "pw").isFailure)
        }
        // None of the three attempts left a token behind.
        assertNull(tokens.saved)
    }

    /**
     * Shortens the assertions below to the list of usernames in display order.
     */
    private fun names(state: ClassementUiState) = state.filteredAndSortedPlayers.map { it.username }

    @Test
    fun rankingFilterSortAndPages() {
        val players = listOf(
            ClassementDto(username = "Ann", classicScore = 10, cubeScore = 1),
            ClassementDto(username = "bob", cubeScore = 5),
            ClassementDto(username = null, classicScore = 7),
            ClassementDto(username = "Anna", classicScore = 20)
        )
        // The search "AN" ignores case, so it keeps Ann and Anna but not bob or the nameless row.
        // Classic score descending then gives Anna (20) before Ann (10).
        assertEquals(listOf("Anna", "Ann"), names(ClassementUiState(players, searchQuery = "AN")))
        // By default the order is classic score, descending: Anna 20, Ann 10, the nameless row 7,
        // then bob, who has no classic score.
        assertEquals(listOf("Anna", "Ann", null, "bob"), names(ClassementUiState(players)))
        // In cube mode, ascending, the two rows without a cube score (the nameless row and Anna)
        // come first, in input order; then Ann with 1 and bob with 5.
        assertEquals(listOf(null, "Anna", "Ann", "bob"), names(ClassementUiState(players, gameMode = GameMode.CUBE, isAscendingScore = true)))

        // Eleven players with classic scores 0 to 10.
        val eleven = List(11) { ClassementDto(username = "p$it", classicScore = it) }
        // Eleven rows at five per page give 3 pages.
        assertEquals(3, ClassementUiState(eleven).totalPages)
        // Pages are 1-based. Descending order puts p10 to p6 on page 1, so page 2 holds p5 to p1.
        assertEquals(listOf("p5", "p4", "p3", "p2", "p1"), ClassementUiState(eleven, currentPage = 2).paginatedPlayers.map { it.username })
        // The last page holds the single leftover row.
        assertEquals(listOf("p0"), ClassementUiState(eleven, currentPage = 3).paginatedPlayers.map { it.username })
        // A search with no matches still reports 1 page, not 0.
        assertEquals(1, ClassementUiState(eleven, searchQuery = "zz").totalPages)
    }

    @Test
    fun rankingAvatarsFallBackAcrossSettingsRoutesThenToZero() {
        // The rankings hold user 1 (avatar 9), users 2 and 3 (no avatar) and a row with no user
        // id. Only user 1's and user 2's settings routes answer; every other request gets 404.
        val server = TinyServer { call, _ ->
            when (call) {
                "GET api/rankings" -> 200 to """[{"userId":1,"avatarId":9},{"userId":2},{"userId":3},{"username":"x","avatarId":9}]"""
                "GET api/user/1/settings" -> 200 to """{"profilePictureId":4,"darkMode":false,"daltonienMode":false,"language":"fr"}"""
                "GET user/2/settings" -> 200 to """{"profilePicture":6,"darkMode":false,"daltonienMode":false,"language":"fr"}"""
                else -> 404 to "{}"
            }
        }
        // The repository needs both APIs: one for the rankings and one for each player's settings.
        val repository = ClassementRepository(server.retrofit.create(ClassementApi::class.java), server.retrofit.create(UserApi::class.java))
        val rankings = runBlocking { repository.getRankings() }.getOrThrow()
        // User 1 gets 4 from its settings, replacing the 9 given in the ranking. User 2 gets 6
        // from the `profilePicture` field on another route. User 3 falls back to 0 after every
        // route fails. The row without an id also gets 0, despite its 9.
        assertEquals(listOf(4, 6, 0, 0), rankings.map { it.avatarId })
        // For user 1 the routes are tried in this order, stopping at the first that answers:
        // users/1, user/1, api/users/1, then api/user/1.
        assertEquals(
            listOf("users/1", "user/1", "api/users/1", "api/user/1").map { "GET $it/settings" },
            server.calls.filter { "/1/" in it }
        )
        // A row without a user id never leads to a request built with "null" in its path.
        assertTrue(server.calls.none { "/null/" in it })
        server.stop()
    }

    /**
     * Builds the repository under test against the given server.
     */
    private fun profilRepository(server: TinyServer) =
        ProfilRepository(server.retrofit.create(ProfilApi::class.java), server.retrofit.create(UserApi::class.java))

    /**
     * The five settings routes, in the order `updateAvatar` tries them.
     */
    private val paths = listOf("api/users/settings", "api/users/me/settings", "api/user/me/settings", "users/me/settings", "user/me/settings")

    @Test
    fun avatarUpdateTriesEveryPathWithCamelCaseThenSnakeCase() {
        // The server mimics a backend that accepts only one route and one body format.
        val server = TinyServer { call, body ->
            when {
                // Only this route returns the current settings, which differ from any defaults
                // (dark mode on, English).
                call == "GET users/me/settings" -> 200 to """{"profilePictureId":1,"darkMode":true,"daltonienMode":false,"language":"en"}"""
                // Only this route accepts a PUT, and only when the body lacks `profilePictureId`,
                // that is, in the second format.
                call == "PUT user/me/settings" && "profilePictureId" !in body -> 200 to ""
                // Every other PUT is refused with 400, which moves the repository on to its next
                // route.
                call.startsWith("PUT") -> 400 to "refus"
                else -> 404 to ""
            }
        }
        // The update sets avatar 7.
        runBlocking { profilRepository(server).updateAvatar(7) }
        val puts = server.calls.filter { it.startsWith("PUT") }
        // Ten PUTs are sent: each route once in the first format, then each again in the second.
        // `substringBefore(" {")` strips the JSON body from each entry.
        assertEquals((paths + paths).map { "PUT $it" }, puts.map { it.substringBefore(" {") })
        // The whole first round carries the new picture under `profilePictureId`.
        assertTrue(puts.take(5).all { """"profilePictureId":7""" in it })
        // The accepted PUT merges the settings read earlier (dark mode true, language "en") with
        // `profilePicture` 7. Nothing is sent after it.
        assertEquals("""PUT user/me/settings {"profilePicture":7,"darkMode":true,"daltonienMode":false,"language":"en"}""", puts.last())
        server.stop()
    }

    @Test
    fun avatarUpdateFailsWithBothFormatsLastErrors() {
        // Every request, including the settings read, fails with 500.
        val server = TinyServer { _, _ -> 500 to "panne" }
        val error = runCatching { runBlocking { profilRepository(server).updateAvatar(3) } }.exceptionOrNull()
        // The error names, for each format, the last route tried together with its status and
        // body.
        assertEquals(
            "Impossible de mettre a jour l'avatar (format moderne: user/me/settings -> HTTP 500: panne" +
                " | format legacy: user/me/settings -> HTTP 500: panne)",
            error?.message
        )
        // With the current settings unreadable, the first PUT fills in dark mode off, colour-blind
        // mode off and language "fr".
        assertTrue(server.calls.first { it.startsWith("PUT") }.endsWith(""""darkMode":false,"daltonienMode":false,"language":"fr"}"""))
        server.stop()
    }
}
