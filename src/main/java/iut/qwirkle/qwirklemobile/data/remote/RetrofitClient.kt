package iut.qwirkle.qwirklemobile.data.remote

import iut.qwirkle.qwirklemobile.data.remote.api.AuthApi
import iut.qwirkle.qwirklemobile.data.remote.api.ClassementApi
import iut.qwirkle.qwirklemobile.data.remote.api.FriendsApi
import iut.qwirkle.qwirklemobile.data.remote.api.GameApi
import iut.qwirkle.qwirklemobile.data.remote.api.LobbyApi
import iut.qwirkle.qwirklemobile.data.remote.api.NotificationsApi
import iut.qwirkle.qwirklemobile.data.remote.api.ProfilApi
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit requires the base URL to end with "/". The endpoint paths below have no leading
     * slash, so they are appended after it. A leading "/" would resolve from the host root
     * instead.
     */
    // The system property qwirkle.baseUrl points the app at another server, such as a local one.
    // It is read at each createRetrofit, so a server started later (each test starts its own) is reached.
    private val BASE_URL get() = System.getProperty("qwirkle.baseUrl") ?: "https://qwirkle.api.example/"

    // Une fonction pour créer une instance de Retrofit, en lui passant l'intercepteur en paramètre
    fun createRetrofit(authInterceptor: AuthInterceptor): Retrofit {
        // BASIC logs only the request line and the response status. Header redaction matters only
        // if the level is raised to HEADERS or BODY, where it masks the token.
        val logging = HttpLoggingInterceptor().apply { 
            level = HttpLoggingInterceptor.Level.BASIC
            redactHeader("Authorization")
        }

        // Interceptors run in the order they are added. Logging therefore sees each request after
        // authInterceptor has changed it.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(authInterceptor) // L'intercepteur est ajouté dynamiquement
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // Une fonction pour transformer l'instance de Retrofit en notre liste de requêtes API
    fun provideAuthApi(retrofit: Retrofit): AuthApi {
        return retrofit.create(AuthApi::class.java)
    }

    // Une fonction pour obtenir l'API des profils joueurs
    fun provideProfilApi(retrofit: Retrofit): ProfilApi {
        return retrofit.create(ProfilApi::class.java)
    }

    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    fun provideLobbyApi(retrofit: Retrofit): LobbyApi{
        return retrofit.create(LobbyApi::class.java)
    }

    fun provideClassementApi(retrofit: Retrofit): ClassementApi{
        return retrofit.create(ClassementApi::class.java)
    }

    fun provideNotificationsApi(retrofit: Retrofit): NotificationsApi {
        return retrofit.create(NotificationsApi::class.java)
    }

    fun provideFriendsApi(retrofit: Retrofit): FriendsApi {
        return retrofit.create(FriendsApi::class.java)
    }

    fun provideGameApi(retrofit: Retrofit): GameApi = retrofit.create(GameApi::class.java)
}
