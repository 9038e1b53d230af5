/*
 * Holds the in-game dialogs: settings, quit confirmation, final scores and a timed Qwirkle
 * celebration overlay. Settings puts its content in a rounded surface inside a Dialog and hands
 * the quit flag through unchanged. The celebration builds two random confetti sets once per player
 * name and animates one progress value from 0 to 1 over three seconds. It draws every piece as a
 * function of that value and dismisses itself half a second after the animation ends.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import iut.qwirkle.qwirklemobile.data.model.GameStatePlayer
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A tap outside or the back gesture calls onDismiss; showQuitConfirm is passed as the same
 * MutableState to the content.
 */
@Composable
fun GameSettingsDialog(
    isDarkMode: Boolean,
    onToggleDark: () -> Unit,
    isColorBlind: Boolean,
    onToggleColorBlind: () -> Unit,
    showQuitConfirm: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp)) {
            GameSettingsDialog3DContent(isDarkMode, onToggleDark, isColorBlind, onToggleColorBlind, showQuitConfirm)
        }
    }
}

/**
 * Both dismissal and Annuler call onDismiss; only Quitter calls onConfirm.
 */
@Composable
fun QuitConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Quitter la partie ?") },
        text = { Text("Vous ne pourrez pas revenir dans cette partie.") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Quitter") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuler") } }
    )
}

/** The final scores, best first, and the way back to the lobby. */
@Composable
fun GameEndDialog(players: List<GameStatePlayer>, onBackToLobby: () -> Unit) {
    // The dismiss request does nothing, so only the button leaves this dialog.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Partie terminée") },
        text = {
            Column {
                // Sorts a copy, highest score first; the sort is stable, so ties keep their
                // incoming order but still get different rank numbers. Rank 0 is bold.
                players.sortedByDescending { it.score }.forEachIndexed { rank, player ->
                    Text("${rank + 1}. ${player.username} : ${player.score} pts", fontWeight = if (rank == 0) FontWeight.Bold else null)
                }
            }
        },
        confirmButton = { Button(onClick = onBackToLobby) { Text("Retour au salon") } }
    )
}

private val ConfettiColors = listOf(
    Color(0xFFE53935), Color(0xFFFB8C00), Color(0xFFFDD835), Color(0xFF43A047), Color(0xFF1E88E5), Color(0xFF8E24AA)
)

/**
 * Builds 80 pieces with new random values on each call. Horizontal speed is in [-1, 1) and upward
 * speed in (-1.4, -0.4]. Side is 8–22 px, spin is -360 to 360 degrees per unit of progress and the
 * start delay is below 0.3.
 */
private fun <T> confetti(make: (Float, Float, Color, Float, Float, Float) -> T): List<T> = List(80) {
    // Arguments are positional, so their order must match make's parameters and the destructuring
    // in QwirkleCelebration.
    make(
        Random.nextFloat() * 2f - 1f, -0.4f - Random.nextFloat(), ConfettiColors.random(),
        8f + Random.nextFloat() * 14f, Random.nextFloat() * 720f - 360f, Random.nextFloat() * 0.3f
    )
}

/** Confetti thrown from the middle, then falling; in 3D as small cubes, their top face lit. */
private fun DrawScope.confettiPiece(
    progress: Float, vx: Float, vy: Float, color: Color, side: Float, rotSpeed: Float, timeOffset: Float, cube: Boolean
) {
    // Each piece waits its own delay, then its clock runs, reaching at most 1 minus that delay.
    val t = (progress - timeOffset).coerceAtLeast(0f)
    // Starts at mid-width, 45% down, with a t² gravity term. At t = 0.5 with vy = -1, y = 0.45h -
    // 0.5h + 0.25h = 0.2h, still rising past its launch point.
    val at = Offset(size.width / 2f + vx * size.width * 0.6f * t, size.height * 0.45f + vy * size.height * t + size.height * t * t)
    // Rotation in degrees around the piece's own centre.
    rotate(rotSpeed * t, at) {
        if (cube) {
            drawRect(color, Offset(at.x - side / 2f, at.y - side / 2f), Size(side, side))
            // A translucent white band over the top third stands in for the lit top face.
            drawRect(Color.White.copy(alpha = 0.4f), Offset(at.x - side / 2f, at.y - side / 2f), Size(side, side / 3f))
        } else {
            // Flat confetti is half as tall as it is wide.
            drawRect(color, Offset(at.x - side / 2f, at.y - side / 4f), Size(side, side / 2f))
        }
    }
}

/** Shown when a player makes a Qwirkle; a tap, or the end of the confetti, dismisses it. */
@Composable
fun QwirkleCelebration(playerName: String, is3D: Boolean, onDismiss: () -> Unit) {
    // Everything is keyed on playerName, so another player's Qwirkle restarts the animation and
    // reshuffles the confetti; the same name keeps them.
    val progress = remember(playerName) { Animatable(0f) }
    val pieces = remember(playerName) { confetti(::ConfettiPiece) }
    val cubes = remember(playerName) { confetti(::ConfettiPiece3D) }
    // Progress runs 3000 ms in a child coroutine while the parent waits 3500 ms, holding the final
    // frame half a second before onDismiss. Leaving the composition cancels both.
    LaunchedEffect(playerName) {
        launch { progress.animateTo(1f, tween(3000, easing = LinearEasing)) }
        delay(3500)
        onDismiss()
    }
    // A tap anywhere on the dimmed overlay dismisses early.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.25f)).clickable(onClick = onDismiss)) {
        Canvas(Modifier.fillMaxSize()) {
            // Reading progress inside the draw block redraws the canvas on each animation frame.
            val p = progress.value
            // Only one of the two pre-built sets is drawn, chosen by is3D.
            if (is3D) {
                cubes.forEach { (vx, vy, c, s, r, o) -> confettiPiece(p, vx, vy, c, s, r, o, cube = true) }
            } else {
                pieces.forEach { (vx, vy, c, s, r, o) -> confettiPiece(p, vx, vy, c, s, r, o, cube = false) }
            }
        }
        Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("QWIRKLE !", fontSize = 40.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
            Text("$playerName réalise un Qwirkle", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)
        }
    }
}
