package app.common.core.extensions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * Hands a successful response's body to onSuccess; an error status or a failed call is only
 * logged.
 */
class RetrofitCallback<T>(private val onSuccess: (T?) -> Unit) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) onSuccess(response.body())
        else Timber.w("%s: HTTP %d", call.request().url, response.code())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Timber.w(t, "%s failed", call.request().url)
    }
}
