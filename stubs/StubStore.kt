// Stand-in for the Qwirkle game server: in-memory accounts, tokens, settings, friendships and
// notifications. Every answer is built from this state with the app's own JSON classes.
package stubs

import com.google.gson.JsonObject
import iut.qwirkle.qwirklemobile.data.model.FriendItem
import iut.qwirkle.qwirklemobile.data.model.FriendRequestItem
import iut.qwirkle.qwirklemobile.data.model.NotificationItem
import iut.qwirkle.qwirklemobile.data.model.SettingsResponse
import iut.qwirkle.qwirklemobile.data.model.StatsResponse
import iut.qwirkle.qwirklemobile.data.model.User
import iut.qwirkle.qwirklemobile.data.remote.api.AuthResponse
import iut.qwirkle.qwirklemobile.data.remote.api.LoginRequest
import iut.qwirkle.qwirklemobile.data.remote.api.RegisterRequest
import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

/** An error answered as {"message": ...} with the given status. */
class ApiError(val status: Int, message: String) : RuntimeException(message)

fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

/** Gson leaves absent fields null even when Kotlin types them non-null; the nullable parameter checks that. */
fun <T> need(value: T?, name: String): T = value ?: fail(400, "Champ manquant : $name")

fun <T> opt(value: T?): T? = value

fun now(): String = Instant.now().toString()

class StubUser(val id: Long, val username: String, val email: String, var passwordHash: String = "") {
    val createdAt = now()
    var avatarId = 0
    var darkMode = false
    var daltonienMode = false
    var language = "fr"
    var classic = 0
    var cube = 0
    var threeD = 0
    var gamesPlayed = 0
    val total get() = classic + cube + threeD
    /** Tier names the ranking screen has icons for. */
    val rank get() = when { total >= 300 -> "or"; total >= 100 -> "argent"; else -> "bronze" }
}

class Friendship(val id: Long, val fromId: Long, val toId: Long, var accepted: Boolean) {
    fun other(userId: Long) = if (fromId == userId) toId else fromId
}

class Note(
    val id: Long, val userId: Long, val type: String, val message: String,
    val gameId: Long? = null, val fromUserId: Long? = null, var read: Boolean = false,
) {
    val createdAt = now()
}

class StubStore {
    val users = linkedMapOf<Long, StubUser>()
    val games = linkedMapOf<Long, Game>()
    val friendships = mutableListOf<Friendship>()
    val notes = mutableListOf<Note>()
    private val tokens = hashMapOf<String, Long>()
    private var seq = 0L

    /** One sequence for users, bots, games, tiles, friendships and notes, so no two kinds of id collide. */
    fun nextId() = ++seq

    fun user(id: Long) = users[id] ?: fail(404, "Utilisateur $id introuvable")
    fun byName(name: String) = users.values.firstOrNull { it.username.equals(name, true) || it.email.equals(name, true) }
    fun userOfToken(token: String) = tokens[token]?.let(users::get)
    private fun hash(u: StubUser, password: String) =
        MessageDigest.getInstance("SHA-256").digest("${u.id}:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    // ── Accounts ──

    fun addUser(username: String, email: String, password: String): StubUser {
        if (username.isBlank() || email.isBlank() || password.isBlank()) fail(400, "Nom, email et mot de passe sont requis")
        if ('@' !in email) fail(400, "Email invalide")
        if (byName(username) != null) fail(409, "Ce nom d'utilisateur est déjà pris")
        if (byName(email) != null) fail(409, "Cet email est déjà utilisé")
        val u = StubUser(nextId(), username, email)
        u.passwordHash = hash(u, password)
        users[u.id] = u
        return u
    }

    private fun session(u: StubUser) = AuthResponse(UUID.randomUUID().toString().also { tokens[it] = u.id }, u.username)

    fun register(b: RegisterRequest) =
        session(addUser(need(b.username, "username").trim(), need(b.email, "email").trim(), need(b.password, "password")))

    fun login(b: LoginRequest): AuthResponse {
        val ident = (b.username?.takeIf { it.isNotBlank() } ?: b.email)?.trim()
        val password = need(b.password, "password")
        if (ident.isNullOrEmpty() || password.isEmpty()) fail(400, "Identifiant et mot de passe requis")
        val u = byName(ident)
        if (u == null || u.passwordHash != hash(u, password)) fail(401, "Identifiants invalides")
        return session(u)
    }

    fun userJson(u: StubUser, self: Boolean) = User(
        id = u.id, username = u.username, email = if (self) u.email else null, role = "USER", rank = u.rank,
        profilePicture = u.avatarId, avatarId = u.avatarId, qwirkleScore = u.classic, qwirkleCube = u.cube,
        qwirkle3d = u.threeD, darkMode = u.darkMode, language = u.language, createdAt = u.createdAt,
    )

    fun search(me: StubUser, q: String?): List<User> {
        val text = q?.trim().orEmpty()
        if (text.isEmpty()) return emptyList()
        return users.values.filter { it.id != me.id && it.username.contains(text, true) }
            .sortedBy { it.username.lowercase() }.take(20).map { userJson(it, false) }
    }

    fun stats(u: StubUser) = StatsResponse(u.id.toInt(), u.username, u.classic, u.cube, u.threeD)

    fun rankings() = users.values.sortedWith(compareByDescending<StubUser> { it.total }.thenBy { it.username.lowercase() })
        .mapIndexed { i, u ->
            ClassementDto(
                userId = u.id, username = u.username, rank = u.rank, avatarId = u.avatarId,
                classicScore = u.classic, cubeScore = u.cube, score3d = u.threeD,
                averageScore = if (u.gamesPlayed > 0) u.total.toDouble() / u.gamesPlayed else 0.0, globalPosition = i + 1,
            )
        }

    // ── Settings: read by "me" or by id, written in the camelCase or the snake_case body ──

    fun settings(u: StubUser) = SettingsResponse(u.avatarId, u.darkMode, u.daltonienMode, u.language)

    fun updateSettings(u: StubUser, body: JsonObject) {
        fun pick(vararg keys: String) = keys.firstNotNullOfOrNull { k -> body.get(k)?.takeUnless { it.isJsonNull } }
        fun <T> read(get: () -> T?): T? = try { get() } catch (e: RuntimeException) { fail(400, "Réglage mal formé : ${e.message}") }
        val avatar = read { pick("profilePictureId", "profilePicture", "id_image_pdp")?.asInt }
        val dark = read { pick("darkMode", "dark_mode")?.asBoolean }
        val daltonien = read { pick("daltonienMode", "daltonien_mode")?.asBoolean }
        val language = read { pick("language")?.asString?.trim() }
        if (avatar == null && dark == null && daltonien == null && language == null) fail(400, "Aucun réglage reconnu")
        if (avatar != null && avatar !in 0..10) fail(400, "Avatar inconnu : $avatar")
        if (language != null && language.isEmpty()) fail(400, "Langue vide")
        avatar?.let { u.avatarId = it }
        dark?.let { u.darkMode = it }
        daltonien?.let { u.daltonienMode = it }
        language?.let { u.language = it }
    }

    // ── Friends: requests go to a user id, accept and decline take a friendship id ──

    private fun between(a: Long, b: Long) =
        friendships.firstOrNull { (it.fromId == a && it.toId == b) || (it.fromId == b && it.toId == a) }

    fun friendIds(userId: Long) = friendships.filter { it.accepted && (it.fromId == userId || it.toId == userId) }
        .map { it.other(userId) }.toSet()

    fun friends(me: StubUser) = friendships.filter { it.accepted && (it.fromId == me.id || it.toId == me.id) }
        .map { f -> user(f.other(me.id)).let { FriendItem(it.id, it.username, it.rank, null, it.avatarId, f.id) } }

    fun requests(me: StubUser, received: Boolean) =
        friendships.filter { !it.accepted && (if (received) it.toId else it.fromId) == me.id }.map { f ->
            val o = user(f.other(me.id))
            FriendRequestItem(f.id, o.id, o.username, o.rank, null, o.avatarId, if (received) "RECEIVED" else "SENT")
        }

    fun sendRequest(me: StubUser, targetId: Long) {
        val target = user(targetId)
        if (target.id == me.id) fail(400, "Vous ne pouvez pas vous ajouter vous-même")
        val f = between(me.id, target.id)
        when {
            f == null -> {
                friendships += Friendship(nextId(), me.id, target.id, false)
                notify(target.id, "FRIEND_REQUEST", "${me.username} vous a envoyé une demande d'ami", from = me.id)
            }
            f.accepted -> fail(409, "Vous êtes déjà amis")
            f.fromId == me.id -> fail(409, "Demande déjà envoyée")
            else -> accept(me, f.id) // the other user had asked first
        }
    }

    private fun pendingFor(me: StubUser, friendshipId: Long): Friendship {
        val f = friendships.firstOrNull { it.id == friendshipId } ?: fail(404, "Demande d'ami $friendshipId introuvable")
        if (f.toId != me.id) fail(403, "Cette demande ne vous est pas adressée")
        if (f.accepted) fail(409, "Demande déjà acceptée")
        return f
    }

    fun accept(me: StubUser, friendshipId: Long) {
        pendingFor(me, friendshipId).let { f ->
            f.accepted = true
            notify(f.fromId, "FRIEND_ACCEPTED", "${me.username} a accepté votre demande d'ami", from = me.id)
        }
    }

    fun decline(me: StubUser, friendshipId: Long) {
        friendships.remove(pendingFor(me, friendshipId))
    }

    fun unfriend(me: StubUser, friendId: Long) {
        friendships.remove(between(me.id, friendId)?.takeIf { it.accepted } ?: fail(404, "Ami $friendId introuvable"))
    }

    // ── Notifications ──

    fun notify(userId: Long, type: String, message: String, gameId: Long? = null, from: Long? = null, read: Boolean = false) {
        notes += Note(nextId(), userId, type, message, gameId, from, read)
    }

    fun notifications(me: StubUser) = notes.filter { it.userId == me.id }.sortedByDescending { it.id }.map { n ->
        val game = n.gameId?.let(games::get)
        NotificationItem(
            id = n.id, type = n.type, message = n.message, isRead = n.read, createdAt = n.createdAt,
            gameId = n.gameId, gameName = game?.name, gameQrCode = game?.qrCode,
            isGameInvitationExpired = n.gameId != null && game?.status != 0,
            fromUserId = n.fromUserId, fromUsername = n.fromUserId?.let(users::get)?.username,
        )
    }

    private fun note(me: StubUser, id: Long) =
        notes.firstOrNull { it.id == id && it.userId == me.id } ?: fail(404, "Notification $id introuvable")

    fun markRead(me: StubUser, id: Long) { note(me, id).read = true }
    fun markAllRead(me: StubUser) = notes.filter { it.userId == me.id }.forEach { it.read = true }
    fun deleteNote(me: StubUser, id: Long) { notes.remove(note(me, id)) }
}
