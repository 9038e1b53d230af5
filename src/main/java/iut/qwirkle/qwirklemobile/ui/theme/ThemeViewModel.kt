/*
 * Holds two display flags in private `MutableStateFlow`s and exposes them read-only. Both start
 * false, and the toggle methods are the only writers. Nothing here stores the flags elsewhere, so
 * a new instance starts in light, non-colour-blind mode.
 */
package iut.qwirkle.qwirklemobile.ui.theme

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** App-wide display choices: dark mode and colour-blind mode. */
class ThemeViewModel : ViewModel() {
    private val _isDarkMode = MutableStateFlow(false)
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    private val _isColorBlind = MutableStateFlow(false)
    val isColorBlind: StateFlow<Boolean> = _isColorBlind.asStateFlow()

    /**
     * Each call inverts the current value, so two calls return to the starting state.
     */
    fun toggleDarkMode() { _isDarkMode.value = !_isDarkMode.value }

    fun toggleColorBlind() { _isColorBlind.value = !_isColorBlind.value }
}
