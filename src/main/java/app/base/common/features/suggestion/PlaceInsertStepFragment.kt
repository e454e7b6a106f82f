package app.base.common.features.suggestion

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner


import com.mapbox.api.geocoding.v5.MapboxGeocoding
import com.mapbox.api.geocoding.v5.models.GeocodingResponse
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.api.Category

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

/**
 * Step 3 for a place not listed: its name, category and address. Searching the address picks the
 * first matching feature, whose coordinates the place then gets; otherwise it gets the user's
 * location.
 */
class PlaceInsertStepFragment : AddSuggestionStepFragment(R.layout.fragment_add_suggestion_place_insert) {

    /**
     * NONE first, standing for "no category chosen yet".
     */
    private val categories = listOf(Category.NONE) + Category.values().filter { it != Category.NONE }

    private lateinit var nameView: EditText
    private lateinit var categoryView: Spinner
    private lateinit var addressView: EditText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameView = view.findViewById(R.id.add_suggestion_place_name)!!
        categoryView = view.findViewById(R.id.add_suggestion_place_category)!!
        addressView = view.findViewById(R.id.add_suggestion_place_address)!!
        categoryView.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, categories.map {
            if (it == Category.NONE) getString(R.string.add_suggestion_place_category_hint) else it.getName(view.context, 1)
        })
        val formWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = updateForm()
        }
        nameView.addTextChangedListener(formWatcher)
        addressView.addTextChangedListener(formWatcher)
        categoryView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = updateForm()

            override fun onNothingSelected(parent: AdapterView<*>?) = updateForm()
        }
        addressView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchAddress(addressView.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun updateForm() {
        viewModel.placeForm.value = PlaceForm(
            nameView.text.toString(),
            categories[categoryView.selectedItemPosition.coerceAtLeast(0)].toInt(),
            addressView.text.toString()
        )
    }

    private fun searchAddress(address: String) {
        if (address.isBlank() || !Mapbox.hasInstance()) return
        val token = Mapbox.getAccessToken() ?: return
        val builder = MapboxGeocoding.builder().accessToken(token).query(address)
        viewModel.placeLatLng?.let { builder.proximity(Point.fromLngLat(it.longitude, it.latitude)) }
        builder.build().enqueueCall(object : retrofit2.Callback<GeocodingResponse> {
            override fun onResponse(call: Call<GeocodingResponse>, response: Response<GeocodingResponse>) {
                val feature = response.body()?.features()?.firstOrNull() ?: return
                if (view == null) return
                viewModel.selectedFeature.value = feature
                addressView.setText(feature.placeName())
            }

            override fun onFailure(call: Call<GeocodingResponse>, t: Throwable) {
                Timber.w(t, "address search failed")
            }
        })
    }
}
