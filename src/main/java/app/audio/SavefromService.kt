/*
 * Retrofit turns getVideoInfo into a GET of savefrom.php against the client's base URL, sending
 * each argument as the named query parameter; the returned Call runs only when it is executed or
 * enqueued.
 */
package app.audio

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The video-info API. It answers with the page the hidden web view loads (Server.kt serves it as
 * savefrom_response.html); its script hands the found links to the "android" bridge.
 */
interface SavefromService {
    @GET("savefrom.php")
    fun getVideoInfo(
        @Query("sf_url") url: String,
        @Query("sf_submit") submit: String,
        @Query("new") new: Int,
        @Query("lang") lang: String,
        @Query("app") appId: String
    ): Call<String>
}
