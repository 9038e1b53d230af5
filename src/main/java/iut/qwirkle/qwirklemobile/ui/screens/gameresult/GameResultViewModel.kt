/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package iut.qwirkle.qwirklemobile.ui.screens.gameresult

class GameResultViewModel {
}
