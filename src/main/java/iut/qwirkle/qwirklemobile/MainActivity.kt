package iut.qwirkle.qwirklemobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import iut.qwirkle.qwirklemobile.navigation.AppNavigation
import iut.qwirkle.qwirklemobile.ui.theme.QwirkleMobileTheme
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel

class MainActivity : ComponentActivity() {
    private val themeViewModel: ThemeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val isDarkMode by themeViewModel.isDarkMode.collectAsState()
            QwirkleMobileTheme(darkTheme = isDarkMode) {
                // Every screen sits on the theme's background, Home and the others without a Surface too.
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppNavigation(themeViewModel)
                }
            }
        }
    }
}
