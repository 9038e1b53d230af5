/*
 * Holds a user's pseudo, avatar id and three per-mode scores, and the generated equality compares
 * all six fields.
 */
package iut.qwirkle.qwirklemobile.data.model

/**
 * Because userId takes part in equality, a profile built without an id differs from an identical
 * one carrying its real id.
 */
data class ProfilUtilisateur(
    val userId: Int,
    val pseudo: String,
    val avatarId: Int,
    val scoreQwirkle: Int,
    val scoreQwirkleCube: Int,
    val scoreQwirkle3D: Int
) {
    // Constructeur secondaire pour construire l'objet sans id (userId vaut 0)
    constructor(
        pseudo: String,
        avatarId: Int,
        scoreQwirkle: Int,
        scoreQwirkleCube: Int,
        scoreQwirkle3D: Int
    ) : this(0, pseudo, avatarId, scoreQwirkle, scoreQwirkleCube, scoreQwirkle3D)
}
