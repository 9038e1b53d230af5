package iut.qwirkle.qwirklemobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
                AppNavigation(themeViewModel)
            }
        }
    }
}
