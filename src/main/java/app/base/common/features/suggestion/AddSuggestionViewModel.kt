package app.base.common.features.suggestion

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkManager

import app.core.common.ui.addsuggestion.AddSuggestionResult
import app.shared.core.extensions.ResourceUtils

import com.mapbox.api.geocoding.v5.models.CarmenFeature
import com.mapbox.mapboxsdk.geometry.LatLng

import me.dorrera.androidApp.models.Analytics
import me.dorrera.androidApp.models.api.Protection
import me.dorrera.androidApp.models.api.requests.SuggestionRequestBody
import me.dorrera.androidApp.models.api.responses.MissionFromUser
import me.dorrera.androidApp.suggestion.add.AddSuggestionActivity
import me.dorrera.androidApp.workers.PostSuggestionWorker

/**
 * What the add-suggestion steps collect: the connected network and its protection, the password,
 * and the place (a mission, or a new place form with its coordinates). The activity's extras give
 * the mission ("mission") or the user's location ("userLatLng").
 */
class AddSuggestionViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {

    private val wifiManager = ContextCompat.getSystemService(application, WifiManager::class.java)!!

    /**
     * The Wi-Fi connection, null while there is none.
     */
    @JvmField
    val wifi = MutableLiveData<WifiInfo?>(connectedWifi())

    @JvmField
    val protection = MutableLiveData<Protection?>(protectionOf(wifi.value))

    @JvmField
    val password = MutableLiveData<String?>()

    @JvmField
    val mission = MutableLiveData<MissionFromUser?>(savedStateHandle.get<MissionFromUser>("mission"))

    @JvmField
    val placeForm = MutableLiveData<PlaceForm?>()

    /**
     * Where a new place is: the address search's pick, else the user's (or the mission's) location.
     */
    @JvmField
    var placeLatLng: LatLng? = savedStateHandle.get<LatLng>("userLatLng")
        ?: mission.value?.let { LatLng(it.latitude, it.longitude) }

    /**
     * The feature picked by the address search of a new place.
     */
    @JvmField
    val selectedFeature = MutableLiveData<CarmenFeature?>()

    @JvmField
    val response = MediatorLiveData<AddSuggestionResult?>()

    /**
     * The pager position, an AddSuggestionActivity.Step ordinal.
     */
    @JvmField
    val currentStep = MutableLiveData(0)

    /**
     * Whether the current step's input passes its StepValidator.
     */
    @JvmField
    val continueEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val validate = { _: Any? -> value = AddSuggestionActivity.Step.values()[currentStep.value ?: 0].validator.invoke(this@AddSuggestionViewModel) }
        listOf(currentStep, protection, password, mission, placeForm).forEach { addSource(it, validate) }
    }

    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val current = connectedWifi()
            wifi.value = current
            protection.value = protectionOf(current)
        }
    }

    init {
        application.registerReceiver(wifiReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(wifiReceiver)
    }

    @Suppress("DEPRECATION")
    private fun connectedWifi(): WifiInfo? = wifiManager.connectionInfo?.takeIf { it.networkId != -1 && it.bssid != null }

    /**
     * Read from the scan result of the connected access point; UNKNOWN when it was not scanned.
     */
    private fun protectionOf(wifi: WifiInfo?): Protection? {
        wifi ?: return null
        val bssid = ResourceUtils.formatBssid(wifi.bssid)
        val capabilities = wifiManager.scanResults.orEmpty()
            .firstOrNull { ResourceUtils.formatBssid(it.BSSID) == bssid }?.capabilities ?: return Protection.UNKNOWN
        return when {
            capabilities.contains("EAP") -> Protection.WPA_EAP
            capabilities.contains("PSK") || capabilities.contains("SAE") -> Protection.WPA_PSK
            capabilities.contains("WEP") -> Protection.UNKNOWN
            else -> Protection.OPEN
        }
    }

    /**
     * Hands the suggestion to PostSuggestionWorker (api 0 for an existing place, 2 for a new one);
     * response tells how it ended.
     */
    fun sendSuggestion(body: SuggestionRequestBody) {
        Analytics.Event.AddSuggestionFlow.Request.INSTANCE.log(body)
        val input = Data.Builder()
            .putString("suggestionMac", body.mac)
            .putString("suggestionSSID", body.ssid)
            .putInt("suggestionProtection", body.protection)
            .putString("suggestionPassword", body.password)
        when (body) {
            is SuggestionRequestBody.ForPlace -> input
                .putInt("api", 0)
                .putString("suggestionPlaceId", body.place_id)
            is SuggestionRequestBody.NewPlace -> input
                .putInt("api", 2)
                .putString("suggestionPlaceName", body.place_name)
                .putInt("suggestionPlaceCategory", body.place_category)
                .putString("suggestionPlaceStreet", body.place_street)
                .putDouble("suggestionPlaceLatitude", body.place_latitude)
                .putDouble("suggestionPlaceLongitude", body.place_longitude)
        }
        val request = OneTimeWorkRequest.Builder(PostSuggestionWorker::class.java).setInputData(input.build()).build()
        val workManager = WorkManager.getInstance(getApplication())
        val uniqueName = "PostSuggestion.${body.id()}"
        val enqueued = workManager.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.KEEP, request).state
        // The unique work is read once the enqueue is done: before, it may still list an earlier, finished run
        response.addSource(enqueued) { state ->
            if (state is Operation.State.IN_PROGRESS) return@addSource
            response.removeSource(enqueued)
            if (state is Operation.State.FAILURE) {
                response.value = AddSuggestionResult.Error
                return@addSource
            }
            val work = workManager.getWorkInfosForUniqueWorkLiveData(uniqueName)
            response.addSource(work) { infos ->
                val info = infos?.firstOrNull()
                if (info == null || !info.state.isFinished) return@addSource
                response.removeSource(work)
                val duplicatedId = info.outputData.getString("duplicatedSuggestionId")
                response.value = when {
                    info.state != WorkInfo.State.SUCCEEDED -> AddSuggestionResult.Error
                    duplicatedId != null -> AddSuggestionResult.Duplicated(duplicatedId)
                    else -> AddSuggestionResult.Success
                }
            }
        }
    }
}
