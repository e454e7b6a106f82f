package app.core.common.api

import android.os.Handler
import android.os.Looper

import com.google.firebase.auth.FirebaseAuth

import me.dorrera.androidApp.models.api.requests.ConsentRequestBody
import me.dorrera.androidApp.models.api.requests.ReactionRequestBody
import me.dorrera.androidApp.models.api.requests.SuggestionRequestBody
import me.dorrera.androidApp.models.api.responses.AddSuggestion
import me.dorrera.androidApp.models.api.responses.DeleteSuggestion
import me.dorrera.androidApp.models.api.responses.DownloadMap
import me.dorrera.androidApp.models.api.responses.Mission
import me.dorrera.androidApp.models.api.responses.Leaderboard
import me.dorrera.androidApp.models.api.responses.PendingSuggestion
import me.dorrera.androidApp.models.api.responses.PostReaction

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The HTTP client and the app's REST API.
 */
object ServiceLocator {

    interface Api {
        @POST("ping")
        fun ping(): Call<Unit>

        @POST("reactions")
        fun addReaction(@Body body: ReactionRequestBody): Call<PostReaction.Add>

        @DELETE("reactions/{id}")
        fun deleteReaction(@Path("id") reactionId: String): Call<PostReaction.Delete>

        @POST("suggestions")
        fun addSuggestion(@Body body: SuggestionRequestBody.ForPlace): Call<AddSuggestion>

        @DELETE("suggestions/{id}")
        fun deleteSuggestion(@Path("id") suggestionId: String): Call<DeleteSuggestion>

        @POST("pending_suggestions")
        fun addPendingSuggestion(@Body body: SuggestionRequestBody.NewPlace): Call<PendingSuggestion>

        @DELETE("pending_suggestions/{id}")
        fun deletePendingSuggestion(@Path("id") pendingId: String): Call<Unit>

        @GET("maps/{id}")
        fun downloadMap(@Path("id") mapId: String): Call<DownloadMap>

        /**
         * The places near the point that have no network yet.
         */
        @GET("missions")
        fun missions(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<List<Mission>>

        @GET("leaderboard")
        fun getLeaderboard(): Call<Leaderboard>

        @GET("consents")
        fun getConsents(): Call<ConsentRequestBody>

        @POST("consents")
        fun setConsents(@Body body: ConsentRequestBody): Call<Unit>
    }

    /**
     * In runs and tests the system property "dorrera.server.url" names a local server that stands
     * in for every host: its base replaces scheme and host, and the host becomes the first path
     * segment. Unset, the request goes where it was meant to.
     */
    private fun toLocalServer(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val localServer = System.getProperty("dorrera.server.url") ?: return chain.proceed(request)
        val url = request.url
        val localUrl = (localServer + "/" + url.host + url.encodedPath).toHttpUrl().newBuilder()
            .encodedQuery(url.encodedQuery)
            .build()
        return chain.proceed(request.newBuilder().url(localUrl).build())
    }

    /**
     * Calls name the signed-in user, whom the server puts on what the user adds.
     */
    private fun withUser(chain: Interceptor.Chain): Response {
        val uid = FirebaseAuth.getInstance().uid ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("X-Dorrera-User-Id", uid).build())
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(::withUser)
        .addInterceptor(::toLocalServer)
        .build()

    /**
     * Answers of enqueued calls reach the main thread, as Retrofit does by itself on a device; it
     * doesn't take the JVM under Robolectric for Android and would answer on OkHttp's threads.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    val api: Api = Retrofit.Builder()
        .baseUrl("https://api.dorrera.example/")
        .client(client)
        .callbackExecutor { mainThread.post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(Api::class.java)
}
