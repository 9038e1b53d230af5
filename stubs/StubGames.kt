// Stand-in for the Qwirkle game server: lobbies, the bag, the board, moves, scores and bots.
// Moves are checked with the app's own QwirkleValidator / QwirkleValidator3D.
package stubs

import iut.qwirkle.qwirklemobile.data.model.BoardPiece
import iut.qwirkle.qwirklemobile.data.model.GameSimpleInfo
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.model.LobbyPlayer
import iut.qwirkle.qwirklemobile.data.model.LobbyState
import iut.qwirkle.qwirklemobile.data.model.LobbySummary
import iut.qwirkle.qwirklemobile.data.model.TilePlacement
import iut.qwirkle.qwirklemobile.data.remote.dto.CreateGameRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.ExchangeRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.GamePlayerDto
import iut.qwirkle.qwirklemobile.data.remote.dto.GameStateResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.MoveActionResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PageResponse
import iut.qwirkle.qwirklemobile.data.remote.dto.PlayMoveRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.TileDto
import iut.qwirkle.qwirklemobile.game.QwirkleValidator
import iut.qwirkle.qwirklemobile.game.QwirkleValidator3D
import iut.qwirkle.qwirklemobile.game.ValidationResult
import kotlin.random.Random

val COLORS = linkedMapOf(
    "rouge" to "#E53935", "orange" to "#FB8C00", "jaune" to "#FDD835",
    "vert" to "#43A047", "bleu" to "#1E88E5", "violet" to "#8E24AA",
)

/** Shape ids 1..6 in this order, as GameViewModel.SHAPE_NAME_TO_ID numbers them. */
val SHAPES = listOf("carre", "cercle", "croix", "etoile", "losange", "trefle")
val MODES = setOf("CLASSIC", "CUBES", "CUBE", "QWIRKLE3D", "VOLEUR", "VOLEUR_CUBES", "VOLEUR_CUBE", "VOLEUR3D")
val DIFFICULTIES = setOf("easy", "medium", "hard")

data class P(val x: Int, val y: Int, val z: Int = 0) {
    operator fun plus(o: P) = P(x + o.x, y + o.y, z + o.z)
    operator fun minus(o: P) = P(x - o.x, y - o.y, z - o.z)
}

class Tile(val id: Long, val color: String, var shape: String) {
    var pos = P(0, 0)
    val hex get() = COLORS.getValue(color)
    val shapeId get() = SHAPES.indexOf(shape) + 1L
    fun dto(onBoard: Boolean) = TileDto(
        id, pos.x.takeIf { onBoard }, pos.y.takeIf { onBoard }, pos.z.takeIf { onBoard }, color, shape, hex, shapeId,
    )
    fun boardPiece() = BoardPiece(pos.x, pos.y, pos.z, color, shape, hex, id, shapeId)
}

class Seat(val userId: Long, val name: String, val botDifficulty: String? = null) {
    val isBot get() = botDifficulty != null
    var ready = isBot
    val hand = mutableListOf<Tile>()
    var score = 0
    var qwirkles = 0
}

class Game(
    val id: Long, val name: String, val mode: String, val maxPlayers: Int,
    val isPrivate: Boolean, val isRanked: Boolean, val qrCode: Int, var hostId: Long,
) {
    var status = 0 // 0 waiting, 1 started, 2 finished
    val players = mutableListOf<Seat>()
    val bag = mutableListOf<Tile>()
    val board = mutableListOf<Tile>()
    var currentId: Long? = null
    var lastMove = listOf<Tile>()
    var passes = 0
    val createdAt = now()
    val is3D get() = mode == "QWIRKLE3D" || mode == "VOLEUR3D"
    val isThief get() = mode.startsWith("VOLEUR")
    val isCube get() = "CUBE" in mode
    val axes get() = if (is3D) listOf(P(1, 0, 0), P(0, 1, 0), P(0, 0, 1)) else listOf(P(1, 0), P(0, 1))
    fun seat(userId: Long) = players.firstOrNull { it.userId == userId }
}

/** A tile of the mover put at pos, showing shape (the chosen face in 3D). */
class Placement(val tile: Tile, val pos: P, val shape: String)

class StubGames(private val s: StubStore, private val rnd: Random = Random.Default) {

    fun game(id: Long) = s.games[id] ?: fail(404, "Partie $id introuvable")
    private fun seatOf(g: Game, u: StubUser) = g.seat(u.id) ?: fail(403, "Vous ne participez pas à cette partie")
    private fun hostOnly(g: Game, u: StubUser) { if (g.hostId != u.id) fail(403, "Action réservée à l'hôte") }
    private fun waiting(g: Game) { if (g.status != 0) fail(409, "La partie a déjà commencé") }
    private fun hostName(g: Game) = s.users[g.hostId]?.username ?: "?"

    // ── Lobbies ──

    fun create(u: StubUser, r: CreateGameRequest): Map<String, Long> {
        val name = need(r.name, "name").trim()
        val mode = need(r.mode, "mode").trim().uppercase()
        if (name.isEmpty() || name.length > 60) fail(400, "Nom de partie invalide")
        if (mode !in MODES) fail(400, "Mode inconnu : $mode")
        if (r.maxPlayers !in 2..4) fail(400, "Une partie compte de 2 à 4 joueurs")
        var qr: Int
        do qr = rnd.nextInt(100_000, 1_000_000) while (s.games.values.any { it.qrCode == qr })
        val g = Game(s.nextId(), name, mode, r.maxPlayers, r.isPrivate, r.isRanked, qr, u.id)
        g.players += Seat(u.id, u.username)
        s.games[g.id] = g
        return mapOf("gameId" to g.id)
    }

    fun search(u: StubUser, q: Map<String, String>): PageResponse<LobbySummary> {
        val text = q["q"]?.trim().orEmpty()
        val mode = q["gameMode"]?.trim()?.uppercase().orEmpty()
        val friends = if (q["friendsOnly"].toBoolean()) s.friendIds(u.id) else null
        val min = q["minPlayers"]?.toIntOrNull()
        val max = q["maxPlayers"]?.toIntOrNull()
        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (q["size"]?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val found = s.games.values.filter { g ->
            g.status != 2 && (g.seat(u.id) != null || (g.status == 0 && !g.isPrivate)) &&
                (text.isEmpty() || g.name.contains(text, true) || hostName(g).contains(text, true)) &&
                (mode.isEmpty() || g.mode == mode) && (friends == null || g.hostId in friends) &&
                (min == null || g.maxPlayers >= min) && (max == null || g.maxPlayers <= max)
        }.sortedByDescending { it.id }
        val pages = (found.size + size - 1) / size
        val content = found.drop(page * size).take(size).map { g ->
            val joined = g.seat(u.id) != null
            LobbySummary(
                g.id, g.name, hostName(g), g.mode, g.players.size, g.maxPlayers, g.isRanked, g.isPrivate, g.qrCode,
                g.createdAt, canJoin = !joined && g.status == 0 && g.players.size < g.maxPlayers, isJoined = joined,
            )
        }
        return PageResponse(content, pages, found.size.toLong(), page, size, page == 0, page >= pages - 1)
    }

    fun lobby(id: Long): LobbyState {
        val g = game(id)
        val players = g.players.mapIndexed { i, p ->
            val user = s.users[p.userId]
            LobbyPlayer(p.userId, p.name, user?.rank, null, user?.avatarId, p.ready, p.userId == g.hostId, p.isBot, p.botDifficulty, i)
        }
        return LobbyState(players, g.players.count { it.ready }, g.players.size, allReady(g), g.qrCode)
    }

    /** The host starts the game, so only the other players need to be ready. */
    private fun allReady(g: Game) = g.players.all { it.ready || it.userId == g.hostId }

    fun simpleInfo(id: Long) = game(id).let { g ->
        GameSimpleInfo(g.id, g.name, g.mode, g.status, g.isRanked, g.isPrivate, g.qrCode, g.maxPlayers, g.hostId, g.currentId)
    }

    fun join(u: StubUser, id: Long) {
        val g = game(id)
        if (g.seat(u.id) != null) return
        waiting(g)
        if (g.players.size >= g.maxPlayers) fail(409, "La partie est complète")
        g.players += Seat(u.id, u.username)
    }

    fun leave(u: StubUser, id: Long) {
        val g = game(id)
        remove(g, seatOf(g, u))
    }

    private fun remove(g: Game, seat: Seat) {
        if (g.status == 1 && g.currentId == seat.userId) nextTurn(g)
        g.players.remove(seat)
        g.bag += seat.hand
        g.bag.shuffle(rnd)
        seat.hand.clear()
        val humans = g.players.filter { !it.isBot }
        when {
            humans.isEmpty() -> s.games.remove(g.id)
            g.hostId == seat.userId -> g.hostId = humans.first().userId
        }
        if (g.status == 1 && g.players.size < 2) finish(g)
    }

    fun toggleReady(u: StubUser, id: Long) {
        val g = game(id)
        waiting(g)
        seatOf(g, u).let { it.ready = !it.ready }
    }

    fun addBot(u: StubUser, id: Long, difficulty: String?) {
        val g = game(id)
        hostOnly(g, u); waiting(g)
        val level = difficulty?.trim()?.lowercase()
        if (level !in DIFFICULTIES) fail(400, "Difficulté inconnue : $difficulty (easy, medium, hard)")
        if (g.players.size >= g.maxPlayers) fail(409, "La partie est complète")
        g.players += Seat(s.nextId(), "Bot ${g.players.count { it.isBot } + 1} ($level)", level)
    }

    fun removeBot(u: StubUser, id: Long, botId: Long) {
        val g = game(id)
        hostOnly(g, u); waiting(g)
        val bot = g.seat(botId) ?: fail(404, "Bot $botId introuvable")
        if (!bot.isBot) fail(400, "Ce joueur n'est pas un bot")
        remove(g, bot)
    }

    fun kick(u: StubUser, id: Long, targetId: Long) {
        val g = game(id)
        hostOnly(g, u); waiting(g)
        if (targetId == u.id) fail(400, "L'hôte ne peut pas s'exclure")
        remove(g, g.seat(targetId) ?: fail(404, "Joueur $targetId absent de la partie"))
    }

    fun transferHost(u: StubUser, id: Long, newHostId: Long) {
        val g = game(id)
        hostOnly(g, u)
        val target = g.seat(newHostId) ?: fail(404, "Joueur $newHostId absent de la partie")
        if (target.isBot) fail(400, "Un bot ne peut pas être hôte")
        g.hostId = newHostId
    }

    fun start(u: StubUser, id: Long) {
        val g = game(id)
        hostOnly(g, u); waiting(g)
        if (g.players.size < 2) fail(400, "Il faut au moins 2 joueurs")
        if (!allReady(g)) fail(400, "Tous les joueurs ne sont pas prêts")
        for (color in COLORS.keys) for (shape in SHAPES) repeat(3) { g.bag += Tile(s.nextId(), color, shape) }
        g.bag.shuffle(rnd)
        g.players.forEach { draw(g, it) }
        // As in the rules, whoever holds the longest set of tiles sharing a colour or shape begins.
        fun longestSet(h: List<Tile>) = (h.groupBy { it.color }.values + h.groupBy { it.shape }.values)
            .maxOf { set -> set.distinctBy { it.color to it.shape }.size }
        g.currentId = g.players.maxBy { longestSet(it.hand) }.userId
        g.status = 1
    }

    // ── Play ──

    fun state(u: StubUser, id: Long): GameStateResponse {
        val g = game(id)
        val me = seatOf(g, u)
        val players = g.players.mapIndexed { i, p ->
            val user = s.users[p.userId]
            GamePlayerDto(p.userId, p.name, user?.avatarId, p.score, i, p.userId == g.hostId, p.qwirkles, p.isBot, user?.rank, p.botDifficulty)
        }
        return GameStateResponse(
            g.mode, g.status, g.currentId, players, g.board.map { it.dto(true) }, me.hand.map { it.dto(false) },
            g.bag.size, g.lastMove.map { it.dto(true) },
        )
    }

    private fun turnOf(g: Game, u: StubUser): Seat {
        val seat = seatOf(g, u)
        if (g.status != 1) fail(409, if (g.status == 0) "La partie n'a pas commencé" else "La partie est terminée")
        if (g.currentId != seat.userId) fail(409, "Ce n'est pas votre tour")
        return seat
    }

    fun move(u: StubUser, id: Long, r: PlayMoveRequest): MoveActionResponse {
        val g = game(id)
        val seat = turnOf(g, u)
        val sent = need(r.placements, "placements")
        val steals = opt(r.steals).orEmpty()
        if (sent.isEmpty()) fail(400, "Aucune pièce posée")
        if (steals.isNotEmpty() && !g.isThief) fail(400, "Le vol n'existe qu'en mode Voleur")
        if (steals.size > 2) fail(400, "Deux vols au plus par tour")
        val occupied = g.board.map { it.pos }.toSet()
        val stolen = steals.map { st ->
            val t = g.board.firstOrNull { it.id == st.pieceId } ?: fail(400, "Pièce ${st.pieceId} absente du plateau")
            if (t.pos != P(st.fromX, st.fromY, opt(st.fromZ) ?: 0)) fail(400, "La pièce ${t.id} n'est pas en (${st.fromX}, ${st.fromY})")
            if (!g.is3D && g.axes.flatMap { listOf(t.pos + it, t.pos - it) }.count { it in occupied } > 2)
                fail(400, "On ne vole qu'une pièce ayant au plus 2 voisins")
            t
        }.distinct()
        if (sent.map { it.gamePieceId }.toSet().size != sent.size) fail(400, "Une pièce est posée deux fois")
        val usable = seat.hand + stolen
        val placements = sent.map { p ->
            val tile = usable.firstOrNull { it.id == p.gamePieceId } ?: fail(400, "La pièce ${p.gamePieceId} n'est pas dans votre main")
            val shape = if (!g.is3D) tile.shape
            else SHAPES.getOrNull((opt(p.chosenShapeId) ?: 0) - 1) ?: fail(400, "Forme choisie manquante ou inconnue (chosen_shape_id)")
            Placement(tile, P(p.x, p.y, if (g.is3D) p.z else 0), shape)
        }
        if (stolen.any { t -> placements.none { it.tile === t } }) fail(400, "Toute pièce volée doit être rejouée ce tour")
        val board = g.board - stolen.toSet()
        check(g, board, placements).let { if (!it.valid) fail(400, it.error ?: "Coup invalide") }
        return commit(g, seat, placements, stolen)
    }

    private fun check(g: Game, board: List<Tile>, placements: List<Placement>): ValidationResult {
        val pieces = board.map { it.boardPiece() }
        val tried = placements.map { p ->
            val t = p.tile
            TilePlacement(HandPiece(t.id, t.color, p.shape, t.hex, SHAPES.indexOf(p.shape) + 1L), p.pos.x, p.pos.y, p.pos.z)
        }
        return if (g.is3D) QwirkleValidator3D.validatePlacements(pieces, tried) else QwirkleValidator.validatePlacements(pieces, tried)
    }

    /** Points of the lines through the placed cells: each line of 2+ tiles its length, a line of six 12. */
    private fun score(g: Game, occupied: Set<P>, placed: List<P>): Pair<Int, Int> {
        val lines = mutableSetOf<Pair<P, P>>()
        var points = 0
        var qwirkles = 0
        for (p in placed) for (axis in g.axes) {
            var start = p
            while (start - axis in occupied) start -= axis
            var length = 0
            while (start + P(axis.x * length, axis.y * length, axis.z * length) in occupied) length++
            if (length >= 2 && lines.add(start to axis)) {
                points += length
                if (length == 6) { points += 6; qwirkles++ }
            }
        }
        return (if (lines.isEmpty()) 1 else points) to qwirkles
    }

    private fun commit(g: Game, seat: Seat, placements: List<Placement>, stolen: List<Tile>): MoveActionResponse {
        g.board.removeAll(stolen)
        placements.forEach { p ->
            seat.hand.remove(p.tile)
            p.tile.pos = p.pos
            p.tile.shape = p.shape
            g.board += p.tile
        }
        val (points, qwirkles) = score(g, g.board.map { it.pos }.toSet(), placements.map { it.pos })
        seat.score += points
        seat.qwirkles += qwirkles
        g.lastMove = placements.map { it.tile }
        g.passes = 0
        draw(g, seat)
        if (g.bag.isEmpty() && seat.hand.isEmpty()) {
            seat.score += 6
            finish(g)
        } else nextTurn(g)
        return MoveActionResponse(true, points, g.status == 2, g.currentId.takeIf { g.status == 1 })
    }

    internal fun draw(g: Game, seat: Seat) {
        while (seat.hand.size < 6 && g.bag.isNotEmpty()) seat.hand += g.bag.removeAt(g.bag.lastIndex)
    }

    private fun nextTurn(g: Game) {
        val i = g.players.indexOfFirst { it.userId == g.currentId }
        g.currentId = g.players[(i + 1) % g.players.size].userId
    }

    private fun finish(g: Game) {
        g.status = 2
        g.currentId = null
        if (!g.isRanked) return
        for (p in g.players) {
            val user = s.users[p.userId] ?: continue
            when {
                g.is3D -> user.threeD += p.score
                g.isCube -> user.cube += p.score
                else -> user.classic += p.score
            }
            user.gamesPlayed++
        }
    }

    private fun pass(g: Game) {
        g.passes++
        if (g.bag.isEmpty() && g.passes >= g.players.size) finish(g) else nextTurn(g)
    }

    fun skip(u: StubUser, id: Long) = game(id).let { g -> turnOf(g, u); pass(g) }

    /** Tiles go back to the bag for as many new ones; in the cube modes the chosen cubes are rolled again instead. */
    fun exchange(u: StubUser, id: Long, r: ExchangeRequest) {
        val g = game(id)
        val seat = turnOf(g, u)
        val ids = need(r.pieceIds, "pieceIds")
        if (ids.isEmpty()) fail(400, "Aucune pièce à échanger")
        val tiles = ids.distinct().map { pid -> seat.hand.firstOrNull { it.id == pid } ?: fail(400, "La pièce $pid n'est pas dans votre main") }
        if (g.isCube) tiles.forEach { it.shape = SHAPES.random(rnd) }
        else {
            if (g.bag.size < tiles.size) fail(400, "La pioche ne contient que ${g.bag.size} pièce(s)")
            seat.hand.removeAll(tiles)
            draw(g, seat)
            g.bag += tiles
            g.bag.shuffle(rnd)
        }
        g.passes = 0
        nextTurn(g)
    }

    /** The current bot lays one tile the app's validator accepts (easy: any, else the best scoring), or passes. */
    fun botTurn(u: StubUser, id: Long) {
        val g = game(id)
        seatOf(g, u)
        if (g.status != 1) fail(409, "La partie n'est pas en cours")
        val bot = g.seat(g.currentId ?: -1)?.takeIf { it.isBot } ?: fail(409, "Ce n'est pas le tour d'un bot")
        val occupied = g.board.map { it.pos }.toSet()
        val cells = if (g.board.isEmpty()) setOf(P(0, 0)) else occupied.flatMap { c -> g.axes.flatMap { listOf(c + it, c - it) } }
            .filter { it !in occupied && it.z >= 0 }.toSet()
        val options = cells.flatMap { c -> bot.hand.map { Placement(it, c, it.shape) } }
            .filter { check(g, g.board, listOf(it)).valid }
        val pick = if (bot.botDifficulty == "easy") options.randomOrNull(rnd)
        else options.maxByOrNull { score(g, occupied + it.pos, listOf(it.pos)).first }
        if (pick == null) pass(g) else commit(g, bot, listOf(pick), emptyList())
    }
}
