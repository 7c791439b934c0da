/*
 * Retrofit description of the server's three endpoints, plus send, which enqueues a call and sorts
 * every outcome into either a success callback or an error message.
 */
package com.eltevan.report.network

import com.eltevan.report.model.post.TimbraturePost
import com.eltevan.report.model.response.ApiResponse
import com.eltevan.report.model.response.LoginData
import com.eltevan.report.model.response.Menu
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LupiApi {
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String, @Field("password") password: String): Call<ApiResponse<LoginData>>

    @GET("home")
    fun getHomeMenu(@Query("userid") userid: String, @Query("session") session: String): Call<ApiResponse<List<Menu>>>

    @POST("timbrature")
    fun doCheckIn(@Body post: TimbraturePost): Call<ApiResponse<Any>>
}

/** Sends the call; on the main thread, onSuccess gets a successful answer, onError the message of any other. */
fun <T> Call<ApiResponse<T>>.send(onError: (String) -> Unit, onSuccess: (ApiResponse<T>) -> Unit) =
    enqueue(object : Callback<ApiResponse<T>> {
        override fun onResponse(call: Call<ApiResponse<T>>, response: Response<ApiResponse<T>>) {
            val body = response.body()
            // A non-2xx answer has a null body, so it reaches onError as "Error <code>", for
            // example "Error 500"; a body with success false gives the server's message instead.
            if (body?.success == true) onSuccess(body) else onError(body?.message ?: "Error ${response.code()}")
        }

        // Network errors and an unparsable body end here; a throwable without a message yields the
        // text "null".
        override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) = onError("${t.message}")
    })
