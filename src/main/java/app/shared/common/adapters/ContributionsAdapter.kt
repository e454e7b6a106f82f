package app.shared.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.models.api.responses.MissionFromUser

/**
 * The Contribute grid: the ad as its header (position 0), then one card per mission.
 */
class ContributionsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onMissionClick(mission: MissionFromUser)

        fun onBindAd(adTemplate: AdTemplate)
    }

    private var missions: List<MissionFromUser> = emptyList()

    @Suppress("NotifyDataSetChanged")
    fun setItems(items: List<*>) {
        missions = items.map { it as MissionFromUser }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = missions.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) R.layout.item_contribute_ad else R.layout.item_mission

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            listener.onBindAd(view.findViewById(R.id.contribute_ad_template)!!)
            return
        }
        val mission = missions[position - 1]
        view.findViewById<ImageView>(R.id.mission_item_icon)!!.setImageResource(mission.categoryEnum.iconRes)
        view.findViewById<TextView>(R.id.mission_item_name)!!.text = mission.name
        view.findViewById<TextView>(R.id.mission_item_distance)!!.text = mission.prettyDistance
        view.setOnClickListener { listener.onMissionClick(mission) }
    }
}
