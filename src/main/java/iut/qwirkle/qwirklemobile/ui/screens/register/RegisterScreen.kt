/*
 * Shows a registration form with three fields, plus loading and error state. The button first
 * checks that no field is blank, then calls `AuthRepository.register` in the screen's coroutine
 * scope. On success it clears the error and hands control to `onRegistered`; on failure it puts
 * the exception's message in the form. The form and field composables are the login screen's
 * `AuthForm` and `AuthField`, so both screens share one layout.
 */
package iut.qwirkle.qwirklemobile.ui.screens.register

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.ui.screens.login.AuthField
import iut.qwirkle.qwirklemobile.ui.screens.login.AuthForm
import kotlinx.coroutines.launch

/** Creates an account; the server's refusal (a name already taken...) is shown on the screen. */
@Composable
fun RegisterScreen(
    authRepository: AuthRepository,
    onRegistered: () -> Unit,
    onBack: () -> Unit
) {
    // Each field is held in `remember`ed state, so it survives recomposition but is lost once the
    // screen leaves the composition.
    var email by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Null means no message. The value goes straight to `AuthForm`, which shows it.
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AuthForm(title = stringResource(R.string.auth_register), error = error) {
        AuthField(email, { email = it }, "E-mail")
        AuthField(username, { username = it }, "Pseudo")
        AuthField(password, { password = it }, stringResource(R.string.auth_password_label), isPassword = true)
        Button(
            onClick = {
                if (email.isBlank() || username.isBlank() || password.isBlank()) {
                    // `isBlank` treats a field of only spaces as empty. In that case no request is
                    // sent and `isLoading` is never set.
                    error = "Veuillez remplir tous les champs"
                    return@Button
                }
                isLoading = true
                scope.launch {
                    // The email and username are trimmed but the password is sent as typed, so "
                    // dave " registers as "dave" while spaces in a password are kept. A failure
                    // whose exception has no message shows the fixed French fallback text.
                    authRepository.register(email.trim(), username.trim(), password)
                        .onSuccess { error = null; onRegistered() }
                        .onFailure { error = it.message ?: "Inscription impossible" }
                    // This runs after either branch, including after `onRegistered`, and
                    // re-enables the button that `enabled = !isLoading` disabled.
                    isLoading = false
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("S'inscrire") }
        TextButton(onClick = onBack) { Text(stringResource(R.string.auth_return)) }
    }
}
