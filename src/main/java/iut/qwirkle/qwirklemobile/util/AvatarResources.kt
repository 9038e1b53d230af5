/*
 * Maps an avatar id to a drawable id by delegating to `ClassementViewModel.getAvatarRes`.
 */
package iut.qwirkle.qwirklemobile.util

import iut.qwirkle.qwirklemobile.ui.screens.classement.ClassementViewModel

fun getAvatarResourceId(avatarId: Int): Int = ClassementViewModel.getAvatarRes(avatarId)
