package app.shared.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton

import app.common.core.work.Migrations
import app.shared.core.fragment.BaseDialogFragment

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.models.firestore.User

/**
 * A map's details (its photo, name and place) with its download. The map comes in the "args"
 * argument.
 */
class MapDetailsDialog : BaseDialogFragment(R.layout.dialog_map_details) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val map = requireArguments().getParcelable<User.Services.Map>("args") ?: return dismiss()
        val photoFile = view.context.getDir("maps", Context.MODE_PRIVATE).resolve(map.id)
        view.findViewById<Photo>(R.id.map_details_photo)!!.loadImage(Glide.with(this), photoFile.takeIf { it.exists() }, map.text)
        view.findViewById<TextView>(R.id.map_details_name)!!.text = map.text
        view.findViewById<TextView>(R.id.map_details_place)!!.text = map.place_name
        view.findViewById<MaterialButton>(R.id.map_details_download)!!.setOnClickListener {
            Migrations.getInstance(it.context).downloadMap(map)
            dismiss()
        }
    }
}
