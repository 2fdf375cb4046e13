package net.caldetra.mea.network.core

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.Gson
import net.caldetra.mea.Main
import net.caldetra.mea.model.refac.PError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * One backend call with its handlers. Shows the loading state that its type asks for, hands a
 * 401 to session recovery (the call is sent again once a new session exists; without one the 401
 * goes to the error handler), leaves to the global screen after a 403, opens the password screen
 * when the password has expired, and maps every other answer or failure to its handlers.
 */
class PCall<T>(private var call: Call<T>) {

    var canTriggerSessionRecovery = true

    private var loadingOptions: LoadingOptions? = null
    private var successHandler: ((Call<T>, T) -> Unit)? = null
    private var errorHandler: ((Int, PError?, Call<T>) -> Unit)? = null
    private var executionErrorHandler: ((eExecutionError) -> Unit)? = null
    /** The error of the 401 that waits for session recovery. */
    private var unauthorized: PError? = null

    fun setLoadingType(type: eLoadingType) {
        loadingOptions = LoadingOptions(type)
    }

    fun onSuccess(successHandler: (Call<T>, T) -> Unit) {
        this.successHandler = successHandler
    }

    fun onError(errorHandler: (Int, PError?, Call<T>) -> Unit) {
        this.errorHandler = errorHandler
    }

    fun onExecutionError(executionErrorHandler: (eExecutionError) -> Unit) {
        this.executionErrorHandler = executionErrorHandler
    }

    fun enqueue() {
        enqueue(false)
    }

    /**
     * Sends the call for a screen's handlers: the answer goes to [successHandler]; a failed call
     * to [errorHandler] as (HTTP status, error, false), and no internet as (0, null, true).
     */
    fun enqueue(successHandler: (T) -> Unit, errorHandler: (Int, PError?, Boolean) -> Unit) {
        onSuccess { _, response -> successHandler(response) }
        onError { code, error, _ -> errorHandler(code, error, false) }
        onExecutionError { if (it == eExecutionError.NO_INTERNET) errorHandler(0, null, true) }
        enqueue()
    }

    /** [isRecovery]: the call that recovers the session itself, which never asks for recovery. */
    fun enqueue(isRecovery: Boolean) {
        if (isRecovery) canTriggerSessionRecovery = false
        showLoading(true)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                showLoading(false)
                handleResponse(call, response)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                showLoading(false)
                if (call.isCanceled) return
                val error = when {
                    !isConnected() -> eExecutionError.NO_INTERNET
                    t is SocketTimeoutException -> eExecutionError.TIMEOUT
                    else -> eExecutionError.UNKNOWN
                }
                executionErrorHandler?.invoke(error) ?: errorHandler?.invoke(0, null, call)
            }
        })
    }

    /** Sends the call again, as after a recovered session. */
    fun retry() {
        call = call.clone()
        enqueue(false)
    }

    /** No new session could be had: the waiting 401 goes to the error handler. */
    fun recoveryFailed() {
        errorHandler?.invoke(HTTP_UNAUTHORIZED, unauthorized, call)
    }

    private fun handleResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            successHandler?.invoke(call, (response.body() ?: Unit) as T)
            return
        }
        val code = response.code()
        if (code == HTTP_UNAUTHORIZED && canTriggerSessionRecovery && NetworkController.getSessionRecoveryListener() != null) {
            unauthorized = parseError(response)
            NetworkController.getSessionRecoveryListener().trySessionRecovery(this)
            return
        }
        if (code == HTTP_FORBIDDEN) NetworkController.onForbidden()
        if (code == HTTP_PASSWORD_EXPIRED) NetworkController.onPasswordExpired()
        errorHandler?.invoke(code, parseError(response), call)
    }

    private fun parseError(response: Response<T>): PError? = try {
        response.errorBody()?.string()?.let { Gson().fromJson(it, PError::class.java) }
    } catch (e: Exception) {
        null
    }

    private fun showLoading(enable: Boolean) {
        loadingOptions?.let { NetworkController.getNetworkListener()?.onLoading(it, enable) }
    }

    private fun isConnected(): Boolean {
        val manager = Main.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_FORBIDDEN = 403
        const val HTTP_PASSWORD_EXPIRED = 412
    }
}
