/*
 * Declares PlayerRank as a class with no properties or methods.
 */
package iut.qwirkle.qwirklemobile.data.model

class PlayerRank {
}
