package app.base.common.features.suggestion

import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.shared.core.extensions.ResourceUtils

import me.dorrera.androidApp.R

/**
 * Step 1: the network the device is connected to, and its protection.
 */
class NetworkStepFragment : AddSuggestionStepFragment(R.layout.fragment_add_suggestion_network) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.wifi.observe(viewLifecycleOwner) { wifi ->
            view.findViewById<TextView>(R.id.add_suggestion_network_ssid)!!.text =
                wifi?.let { ResourceUtils.formatSsid(it.ssid) }
        }
        viewModel.protection.observe(viewLifecycleOwner) { protection ->
            view.findViewById<TextView>(R.id.add_suggestion_network_protection)!!.text = protection?.name
        }
    }
}
