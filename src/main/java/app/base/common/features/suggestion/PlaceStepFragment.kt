package app.base.common.features.suggestion

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import app.shared.common.repository.SuggestedPlaceCache

import com.google.android.material.button.MaterialButton

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.MissionFromUser

/**
 * Step 3: the place of the network. The mission the flow started from, or one of the places near
 * the user, is picked; a place not listed goes on to PlaceInsertStepFragment.
 */
class PlaceStepFragment : AddSuggestionStepFragment(R.layout.fragment_add_suggestion_place) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RadioGroup>(R.id.add_suggestion_place_list)!!
        view.findViewById<MaterialButton>(R.id.add_suggestion_place_new)!!.setOnClickListener {
            callback.showPlaceInsertStep()
        }
        val chosen = viewModel.mission.value
        if (chosen != null) {
            showPlaces(list, listOf(chosen))
            return
        }
        SuggestedPlaceCache.missions.observe(viewLifecycleOwner) { resource ->
            if (resource is Resource.Success<*>) showPlaces(list, (resource.data as List<*>).map { it as MissionFromUser })
        }
        viewModel.placeLatLng?.let { SuggestedPlaceCache.searchLocation.value = it }
    }

    private fun showPlaces(list: RadioGroup, places: List<MissionFromUser>) {
        list.removeAllViews()
        places.forEach { place ->
            list.addView(RadioButton(list.context).apply {
                id = View.generateViewId()
                text = getString(R.string.place_with_distance, place.name, place.prettyDistance)
                isChecked = place.id == viewModel.mission.value?.id
                setOnClickListener { viewModel.mission.value = place }
            })
        }
    }
}
