/*
 * Shows one podium place on the leaderboard: photo, name, country and a points row. The
 * constructor reads podiumType and inflates the layout. onFinishInflate then fills the four view
 * fields and sizes the photo by type, with first place larger and crowned. The fields stay null
 * until onFinishInflate, and the setters let other code replace the references.
 */
package me.dorrera.androidApp.leaderboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.shared.core.extensions.ResourceUtils;

import java.util.HashMap;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.Photo;

public final class LeaderboardPodium extends ConstraintLayout {
    public TextView countryTV;
    public TextView nameTV;
    public Photo photo;
    public LeaderboardPoints pointsLP;
    /**
     * 1 is for first place, and 2 or 3 for the others. Any other value leaves the photo size and
     * crown as the layout defines them.
     */
    public int podiumType;
    public HashMap viewCache;

    public final TextView getCountryTV() {
        return this.countryTV;
    }

    public final TextView getNameTV() {
        return this.nameTV;
    }

    public final Photo getPhoto() {
        return this.photo;
    }

    public final LeaderboardPoints getPointsLP() {
        return this.pointsLP;
    }

    /**
     * Caches lookups by id. A null result is stored but searched again on the next call, since get
     * returns null either way.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.photo = (Photo) findCachedViewById(R.id.leaderboard_podium_photo);
        this.nameTV = (TextView) findCachedViewById(R.id.leaderboard_podium_name);
        this.countryTV = (TextView) findCachedViewById(R.id.leaderboard_podium_country);
        this.pointsLP = (LeaderboardPoints) findCachedViewById(R.id.leaderboard_podium_points);
        // Example: podiumType 2 sets the photo size to 48 and hides the crown, while 1 sets 64 and
        // shows it.
        int i = this.podiumType;
        if (i == 1) {
            ResourceUtils.setSize(this.photo, 64);
            findCachedViewById(R.id.leaderboard_podium_crown).setVisibility(View.VISIBLE);
        } else if (i == 2 || i == 3) {
            ResourceUtils.setSize(this.photo, 48);
            findCachedViewById(R.id.leaderboard_podium_crown).setVisibility(View.GONE);
        }
    }

    public final void setCountryTV(TextView textView) {
        this.countryTV = textView;
    }

    public final void setNameTV(TextView textView) {
        this.nameTV = textView;
    }

    public final void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public final void setPointsLP(LeaderboardPoints leaderboardPoints) {
        this.pointsLP = leaderboardPoints;
    }

    /**
     * podiumType defaults to 1 and is overridden by index 0 of R.styleable.LeaderboardPodium when
     * present.
     */
    public LeaderboardPodium(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.podiumType = 1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.LeaderboardPodium);
        this.podiumType = obtainStyledAttributes.getInt(0, this.podiumType);
        obtainStyledAttributes.recycle();
        // Layout children are attached here so onFinishInflate can find them. podiumType is read
        // before this because onFinishInflate depends on it.
        View.inflate(context, R.layout.leaderboard_podium, this);
    }
}
