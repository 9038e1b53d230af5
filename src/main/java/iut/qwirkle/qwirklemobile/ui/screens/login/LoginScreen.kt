package iut.qwirkle.qwirklemobile.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import kotlinx.coroutines.launch

/**
 * Logs in with a username or an email. An empty field or a refusal from the server shows a message
 * and keeps the screen; a success calls onLoggedIn once the session is stored.
 */
@Composable
fun LoginScreen(
    authRepository: AuthRepository,
    onLoggedIn: () -> Unit,
    onRegister: () -> Unit,
    onBack: () -> Unit
) {
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AuthForm(title = stringResource(R.string.auth_login_title), error = error) {
        AuthField(identifier, { identifier = it }, stringResource(R.string.auth_username_label), stringResource(R.string.auth_username_placeholder))
        AuthField(password, { password = it }, stringResource(R.string.auth_password_label), stringResource(R.string.auth_password_placeholder), isPassword = true)
        Button(
            onClick = {
                if (identifier.isBlank() || password.isBlank()) {
                    error = "Veuillez remplir tous les champs"
                    return@Button
                }
                isLoading = true
                scope.launch {
                    authRepository.login(identifier.trim(), password)
                        .onSuccess { error = null; onLoggedIn() }
                        .onFailure { error = it.message ?: "Connexion impossible" }
                    isLoading = false
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.auth_login_button)) }
        TextButton(onClick = onRegister) { Text(stringResource(R.string.auth_register)) }
        TextButton(onClick = onBack) { Text(stringResource(R.string.auth_return)) }
    }
}

/** The column shared by the login and register screens: a title, the fields, then the error if any. */
@Composable
fun AuthForm(title: String, error: String?, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            content()
        }
    }
}

@Composable
fun AuthField(value: String, onValueChange: (String) -> Unit, label: String, placeholder: String? = null, isPassword: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}
