// Stand-in for the Qwirkle game server: loads a JSON seed (users, friendships, games, notifications)
// into the stub's state through the same operations the routes use. Users are named by username.
package stubs

import com.google.gson.Gson
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import java.io.File

object Seed {
    private class SeedUser(
        val username: String?, val email: String?, val password: String?, val avatarId: Int?,
        val darkMode: Boolean?, val daltonienMode: Boolean?, val language: String?,
        val classicScore: Int?, val cubeScore: Int?, val score3d: Int?, val gamesPlayed: Int?,
    )
    private class SeedFriendship(val from: String?, val to: String?, val status: String?)
    private class SeedPlayer(val username: String?, val ready: Boolean?, val bot: String?)
    private class SeedTile(val color: String?, val shape: String?, val x: Int?, val y: Int?, val z: Int?)
    /** A game already started: board tiles (also the last move), hands by seat, the seat to play, the tiles left in the bag. */
    private class SeedStart(val board: List<SeedTile>?, val hands: List<List<SeedTile>>?, val current: Int?, val bag: Int?)
    private class SeedGame(
        val name: String?, val mode: String?, val maxPlayers: Int?, val isPrivate: Boolean?, val isRanked: Boolean?,
        val host: String?, val hostReady: Boolean?, val players: List<SeedPlayer>?, val start: SeedStart?,
    )
    private class SeedNotification(
        val to: String?, val type: String?, val message: String?, val from: String?, val game: String?, val read: Boolean?,
    )
    private class SeedFile(
        val users: List<SeedUser>?, val friendships: List<SeedFriendship>?,
        val games: List<SeedGame>?, val notifications: List<SeedNotification>?,
    )

    fun load(gson: Gson, file: File, s: StubStore, g: StubGames) {
        val seed = gson.fromJson(file.readText(), SeedFile::class.java) ?: return
        fun user(name: String?) = s.byName(need(name, "username")) ?: error("seed: unknown user $name")
        try {
            seed.users.orEmpty().forEach { su ->
                val u = s.addUser(need(su.username, "username"), need(su.email, "email"), need(su.password, "password"))
                su.avatarId?.let { u.avatarId = it }
                su.darkMode?.let { u.darkMode = it }
                su.daltonienMode?.let { u.daltonienMode = it }
                su.language?.let { u.language = it }
                u.classic = su.classicScore ?: 0
                u.cube = su.cubeScore ?: 0
                u.threeD = su.score3d ?: 0
                u.gamesPlayed = su.gamesPlayed ?: 0
            }
            seed.friendships.orEmpty().forEach { f ->
                val from = user(f.from)
                val to = user(f.to)
                if (f.status.equals("accepted", true)) s.friendships += Friendship(s.nextId(), from.id, to.id, true)
                else s.sendRequest(from, to.id) // pending, with its notification
            }
            seed.games.orEmpty().forEach { sg ->
                val host = user(sg.host)
                val mode = sg.mode ?: "CLASSIC"
                val id = g.create(host, CreateGameRequest(need(sg.name, "name"), mode, sg.maxPlayers ?: 4, sg.isPrivate ?: false, sg.isRanked ?: false))
                    .getValue("gameId")
                if (sg.hostReady == true) g.toggleReady(host, id)
                sg.players.orEmpty().forEach { p ->
                    if (p.bot != null) g.addBot(host, id, p.bot)
                    else user(p.username).let { u -> g.join(u, id); if (p.ready == true) g.toggleReady(u, id) }
                }
                sg.start?.let { st -> start(g, host, id, st) }
            }
            seed.notifications.orEmpty().forEach { n ->
                val from = n.from?.let(::user)
                val game = n.game?.let { name -> s.games.values.firstOrNull { it.name == name } ?: error("seed: unknown game $name") }
                val message = n.message ?: when {
                    game != null -> "${from?.username ?: "Un joueur"} vous invite à rejoindre la partie ${game.name}"
                    else -> need(n.message, "message")
                }
                s.notify(user(n.to).id, n.type ?: if (game != null) "GAME_INVITATION" else "INFO", message, game?.id, from?.id, n.read ?: false)
            }
        } catch (e: ApiError) {
            error("seed ${file.name}: ${e.message}")
        }
    }

    /** Starts the game, then lays the seeded tiles, taken from the bag, deals the seats with no seeded hand, and trims the bag. */
    private fun start(g: StubGames, host: StubUser, id: Long, st: SeedStart) {
        g.start(host, id)
        val game = g.game(id)
        val hands = st.hands.orEmpty()
        game.players.forEach { game.bag += it.hand; it.hand.clear() }
        fun take(t: SeedTile) = game.bag.firstOrNull { it.color == t.color && it.shape == t.shape }
            ?.also { game.bag.remove(it) } ?: error("seed: no ${t.color} ${t.shape} left in the bag")
        st.board.orEmpty().forEach { t -> game.board += take(t).apply { pos = P(t.x ?: 0, t.y ?: 0, t.z ?: 0) } }
        game.lastMove = game.board.toList()
        hands.forEachIndexed { i, h -> h.forEach { game.players[i].hand += take(it) } }
        game.players.drop(hands.size).forEach { g.draw(game, it) }
        st.current?.let { game.currentId = game.players[it].userId }
        st.bag?.let { n -> while (game.bag.size > n) game.bag.removeAt(game.bag.lastIndex) }
    }
}
