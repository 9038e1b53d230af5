package iut.qwirkle.qwirklemobile

import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun tapOnHomeOpensLoginWhenLoggedOut() {
        launch()
        clickText("Touchez l'écran pour commencer")
        waitForText("Connexion")
    }
}
