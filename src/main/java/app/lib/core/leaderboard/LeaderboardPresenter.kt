package app.lib.core.leaderboard

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.core.common.api.ServiceLocator
import app.lib.core.data.store.AppState
import app.shared.core.holder.ItemViewHolder
import app.shared.core.util.BaseRecyclerAdapter

import com.bumptech.glide.RequestManager

import java.util.Locale

import me.dorrera.androidApp.R
import me.dorrera.androidApp.leaderboard.LeaderboardPodium
import me.dorrera.androidApp.models.api.responses.Leaderboard

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * The leaderboard tab's content: the month's ranking from the server, its first three users on
 * the podium and the others in a list below. It loads when the view is bound and again whenever
 * AppState.lastRefresh changes (a pull to refresh).
 */
class LeaderboardPresenter(private val glide: RequestManager) {

    private val adapter = RankAdapter()

    private var call: Call<Leaderboard>? = null

    fun bind(owner: LifecycleOwner, view: View, refreshListener: SwipeRefreshLayout.OnRefreshListener) {
        view.requireViewById<SwipeRefreshLayout>(R.id.leaderboard_swipe_refresh).setOnRefreshListener(refreshListener)
        val recyclerView = view.requireViewById<RecyclerView>(R.id.leaderboard_rv)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        AppState.lastRefreshes.observe(owner) { load(owner, view) }
    }

    private fun load(owner: LifecycleOwner, view: View) {
        val swipeRefresh = view.requireViewById<SwipeRefreshLayout>(R.id.leaderboard_swipe_refresh)
        swipeRefresh.isRefreshing = true
        // A newer load replaces one still running.
        call?.cancel()
        call = ServiceLocator.api.getLeaderboard().also {
            it.enqueue(object : Callback<Leaderboard> {
                override fun onResponse(call: Call<Leaderboard>, response: Response<Leaderboard>) {
                    if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
                    swipeRefresh.isRefreshing = false
                    val leaderboard = response.body()
                    if (response.isSuccessful && leaderboard != null) show(view, leaderboard)
                    else Timber.w("%s: HTTP %d", call.request().url, response.code())
                }

                override fun onFailure(call: Call<Leaderboard>, t: Throwable) {
                    if (call.isCanceled || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
                    swipeRefresh.isRefreshing = false
                    Timber.w(t, "%s failed", call.request().url)
                }
            })
        }
    }

    /**
     * The ranks come best first: the first three stand on the podium (a place without a user is
     * hidden), the rest follow in the list from the fourth place on.
     */
    private fun show(view: View, leaderboard: Leaderboard) {
        val ranks = leaderboard.leaderboard
        podiumIds.forEachIndexed { index, id ->
            val podium = view.requireViewById<LeaderboardPodium>(id)
            val rank = ranks.getOrNull(index)
            podium.visibility = if (rank == null) View.INVISIBLE else View.VISIBLE
            if (rank != null) {
                podium.photo.loadProfilePicture(glide, rank.user_id, rank.name)
                podium.nameTV.text = rank.name
                podium.countryTV.text = countryName(rank.country)
                podium.pointsLP.setPoints(rank.points)
            }
        }
        adapter.setItems(ranks.drop(podiumIds.size))
    }

    private inner class RankAdapter : BaseRecyclerAdapter<Leaderboard.Rank>(R.layout.item_leaderboard) {

        override fun onCreateViewHolder(view: View): RecyclerView.ViewHolder = ItemViewHolder(view)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Leaderboard.Rank) {
            val rowItem = (holder as ItemViewHolder).rowItem
            rowItem.positionTV.text = (holder.layoutPosition + podiumIds.size + 1).toString()
            rowItem.imageIV.loadProfilePicture(glide, item.user_id, item.name)
            rowItem.primaryTV.text = item.name
            rowItem.secondaryTV.text = countryName(item.country)
            rowItem.pointsLP.setPoints(item.points)
        }
    }

    companion object {
        /**
         * The podium places, first to third.
         */
        val podiumIds = intArrayOf(R.id.leaderboard_podium_1, R.id.leaderboard_podium_2, R.id.leaderboard_podium_3)

        /**
         * A country code as its name in the default locale; no code gives no name.
         */
        fun countryName(country: String?): String = country?.let { Locale("", it).displayCountry } ?: ""
    }
}
