/*
 * Tests GameViewModel without a screen, logged in as alice against GameServerStub and
 * game-seed.json. The repository wraps the real GameApi so that each getGameState call is counted.
 * Through that count, reload() can wait until a fresh state has been loaded before it checks the
 * merged UI state. The tests cover steals, placements kept across reloads, actions blocked by
 * pending work, exchange with an empty bag, and shape-id resolution.
 */
package iut.qwirkle.qwirklemobile

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import iut.qwirkle.qwirklemobile.data.model.HandPiece
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.api.GameApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.ui.screens.game.GameViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** GameViewModel's rules, as alice, against the stand-in and the seeded games (no screen). */
class GameViewModelTest : AppTest() {
    override val seed = File("src/test/resources/game-seed.json")
    private lateinit var repo: GameRepository
    private lateinit var userApi: UserApi
    private lateinit var vm: GameViewModel
    /**
     * Incremented on every state load; a test reads it to tell when a new load has landed.
     */
    private var loads = 0

    @Before
    fun logIn() {
        val tokens = SharedPrefsTokenManager(ApplicationProvider.getApplicationContext<Context>())
        val retrofit = RetrofitClient.createRetrofit(AuthInterceptor(tokens))
        runBlocking { AuthRepository(RetrofitClient.provideAuthApi(retrofit), tokens).login("alice", "alice-pass").getOrThrow() }
        val api = RetrofitClient.provideGameApi(retrofit)
        // Counts the state loads, so a test knows when a reload has been merged.
        repo = GameRepository(object : GameApi by api {
            override suspend fun getGameState(gameId: Long) = api.getGameState(gameId).also { loads++ }
        })
        userApi = RetrofitClient.provideUserApi(retrofit)
    }

    /**
     * Server replies come back on other threads. The loop therefore drains the main looper and
     * sleeps 10 ms between checks, and after 10 s check throws IllegalStateException("timed out").
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun open(name: String): GameViewModel {
        val id = runBlocking { repo.searchLobbies(query = name).getOrThrow() }.content.first { it.name == name }.id
        vm = GameViewModel(repo, userApi, id)
        // load = false waits for a load that the test does not start itself, here the first one
        // after the view model is built.
        reload(load = false)
        return vm
    }

    private fun reload(load: Boolean = true) {
        // With loads at 3, the wait goes on until the count reaches 4 and a state is present.
        val expected = loads + 1
        if (load) vm.loadGameState()
        until { loads >= expected && vm.uiState.value.gameState != null }
        // One more drain applies the updates that were posted once the load finished.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val state get() = vm.uiState.value
    /**
     * The hand becomes a set of "colour shape" strings, so the comparisons ignore order.
     */
    private fun hand() = state.hand.map { "${it.color} ${it.shape}" }.toSet()
    private fun piece(color: String, shape: String) = state.hand.first { it.color == color && it.shape == shape }

    @Test
    fun aReloadKeepsTheTurnsStealsAndPlacementsUntilTheTurnEnds() {
        // Steals the tile at 0,-1, leaves steal mode and places bleu cercle at 0,2. The reload
        // must keep the shrunken hand, the stolen cell's absence, the placement and the steal
        // count.
        open("Voleur").togglePickupMode()
        vm.onBoardTapped(0, -1)
        vm.togglePickupMode()
        vm.tryPlacePiece(piece("bleu", "cercle"), 0, 2)
        reload()
        assertEquals(setOf("rouge losange", "orange trefle"), hand())
        assertTrue(state.board.none { it.x == 0 && it.y == -1 })
        assertEquals(1, state.tempPlacements.size)
        assertEquals(1, state.stealCount)

        // The turn is ended through the repository, not the view model. The next reload must clear
        // the pending placements and steals and show the server's board again with 0,-1 filled.
        runBlocking { repo.skipTurn(state.gameState!!.gameId).getOrThrow() }
        reload()
        assertFalse(state.isMyTurn)
        assertTrue(state.tempPlacements.isEmpty() && state.steals.isEmpty())
        assertEquals(setOf("rouge losange", "orange trefle"), hand())
        assertTrue(state.board.any { it.x == 0 && it.y == -1 })
    }

    @Test
    fun stealsAreTwoATurnOfTilesWithAtMostTwoNeighbours() {
        open("Voleur").togglePickupMode()
        // In order: an empty cell is refused, then a tile with too many neighbours. The first
        // steal keeps steal mode on, and the second one turns it off. A third attempt hits the
        // limit of 2, and the hand ends with 4 tiles.
        vm.onBoardTapped(4, 4)
        assertEquals("Aucune piece a voler ici.", state.error)
        vm.onBoardTapped(0, 0)
        assertEquals("Vous ne pouvez voler que des pieces avec au plus 2 voisins.", state.error)
        vm.onBoardTapped(0, -1)
        assertTrue(state.pickupMode)
        vm.onBoardTapped(-1, 0)
        assertFalse(state.pickupMode)
        vm.togglePickupMode()
        vm.onBoardTapped(1, 0)
        assertEquals("Limite de vol atteinte (2).", state.error)
        assertEquals(2, state.stealCount)
        assertEquals(4, state.hand.size)
    }

    @Test
    fun pendingStealsOrPlacementsBlockExchangeSkipAndValidation() {
        open("Voleur").togglePickupMode()
        vm.onBoardTapped(0, -1)
        // A pending steal blocks exchanging, passing, and validating a move that leaves a stolen
        // tile unplayed.
        vm.handleExchangeAction()
        assertEquals("Jouez les pieces volees avant d'echanger.", state.error)
        vm.skipTurn()
        assertEquals("Vous devez jouer les pieces volees avant de passer.", state.error)
        vm.togglePickupMode()
        vm.tryPlacePiece(piece("rouge", "losange"), 2, 0)
        vm.validateMove()
        assertEquals("Toute piece volee doit etre jouee ce tour.", state.error)

        // On another game, a provisional placement blocks passing, and the exchange action does
        // not enter exchange mode.
        open("Coup").tryPlacePiece(piece("rouge", "cercle"), 1, 0)
        vm.skipTurn()
        assertEquals("Validez ou annulez vos placements avant de passer.", state.error)
        vm.handleExchangeAction()
        assertFalse(state.exchangeMode)
    }

    @Test
    fun withAnEmptyBagExchangeSkipsTheTurn() {
        open("Fin").handleExchangeAction()
        // The exchange action starts the load itself, so the wait does not call loadGameState
        // again.
        reload(load = false)
        assertFalse(state.exchangeMode)
        assertFalse(state.isMyTurn)
    }

    @Test
    fun theChosenShapeIdComesFromThePieceThenItsNormalisedName() {
        // The method is private, so it is reached by reflection and made accessible.
        val resolve = GameViewModel::class.java.getDeclaredMethod("resolveChosenShapeId", HandPiece::class.java)
            .apply { isAccessible = true }
        open("Coup")
        fun id(shape: String, own: Long? = null) = resolve.invoke(vm, HandPiece(1, "rouge", shape, "#E53935", own))
        // A shape id carried by the piece wins. Names are trimmed and accents ignored: " Trèfle "
        // gives 6 and "Étoile-2" gives 4. "diamond" gives 5, while unknown names and digits give
        // null.
        assertEquals(3, id("etoile", own = 3))
        assertEquals(6, id(" Trèfle "))
        assertEquals(4, id("Étoile-2"))
        assertEquals(5, id("diamond"))
        assertNull(id("hexagone"))
        assertNull(id("42"))
    }
}
