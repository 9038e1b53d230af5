/*
 * Stores the chosen avatar id in the preferences DataStore from context.dataStore: reads come as a
 * flow, and writes go through a suspending edit.
 */
package iut.qwirkle.qwirklemobile.ui.avatar

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AvatarPreferences(private val context: Context) {
    private val currentAvatarIdKey = intPreferencesKey("current_avatar_id")

    /**
     * Yields 0 until an id is saved, then emits again on each preferences change.
     */
    val currentAvatarId: Flow<Int> = context.dataStore.data
        .map { preferences ->
            preferences[currentAvatarIdKey] ?: 0
        }

    suspend fun setCurrentAvatarId(id: Int) {
        context.dataStore.edit { preferences ->
            preferences[currentAvatarIdKey] = id
        }
    }
}
