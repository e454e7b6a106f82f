package app.shared.common.repository

import android.content.Context

import app.shared.core.common.SingletonHolder

/**
 * Whether the device is online: networkState is the context whose active network tells
 * (isOnline()).
 */
class ConnectivityRepository private constructor(context: Context) {

    val networkState: Context = context.applicationContext

    companion object : SingletonHolder<ConnectivityRepository, Context>(::ConnectivityRepository)
}
