/*
 * Lists the lobby list filters, each with a display label. The game-mode entries also carry a
 * gameMode string, while ALL, RANKED and FREE leave it null.
 */
package iut.qwirkle.qwirklemobile.ui.screens.lobby

enum class LobbyFilter(val label: String, val gameMode: String? = null) {
    ALL("Tous"),
    CLASSIC("Classique", "CLASSIC"),
    CUBES("Cubes", "CUBES"),
    QWIRKLE3D("3D", "QWIRKLE3D"),
    VOLEUR("Voleur", "VOLEUR"),
    VOLEUR_CUBES("Voleur cubes", "VOLEUR_CUBES"),
    VOLEUR3D("Voleur 3D", "VOLEUR3D"),
    RANKED("Classée"),
    FREE("Libre")
}
