/*
 * Shows one category of places on the home screen as a title over a sideways list of place tiles,
 * in two modes chosen by animationDone. playEntranceAnimation switches to placeholder mode, where
 * the adapter reports ten gray tiles with pulsing name bars. setPlaces switches back to real
 * places. It plays the fall animation only if placeholders were showing, and it hides the whole
 * view for an empty list. Title taps, the more tile and place tiles all report through the one
 * Listener, and view lookups go through a cache keyed by id.
 */
package me.dorrera.androidApp.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.extensions.ResourceUtils;
import app.shared.core.util.FeedbackUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.Photo;
import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.responses.Place;

public final class HomeCategory extends LinearLayout implements View.OnClickListener {
    public static final Category DEFAULT_CATEGORY = Category.NONE;
    public final PlacesAdapter adapter;
    /**
     * When true the adapter is in placeholder mode: ten rows, view type 0, and no place bound.
     * playEntranceAnimation sets it and setPlaces clears it.
     */
    public boolean animationDone;
    /**
     * Tint for photos of real places, taken from the category's color resource.
     */
    public final ColorStateList categoryColor;
    /**
     * Maps view ids to views found under this layout. It is created on the first lookup.
     */
    public HashMap viewCache;
    public final RequestManager glide;
    public final LayoutAnimationController fallAnimation;
    public Category category = DEFAULT_CATEGORY;
    /**
     * Tint for placeholder photos.
     */
    public final ColorStateList grayFill;
    public Listener listener;

    /**
     * onCategoryClick comes from the title and from the more tile, and onPlaceClick comes from a
     * place tile.
     */
    public interface Listener {
        void onCategoryClick(Category category);

        void onPlaceClick(Place place);
    }

    /**
     * Enters placeholder mode once. It does nothing while already in that mode or when the view is
     * not VISIBLE (0), for example after setPlaces hid it for an empty list. Clearing the layout
     * animation means the placeholder rows are laid out without animating.
     */
    public final void playEntranceAnimation() {
        if (this.animationDone || getVisibility() != 0) {
            return;
        }
        this.animationDone = true;
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.home_category_rv);
        recyclerView.setLayoutAnimation(null);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Looks a view up once and keeps it by id. A miss stores null, and because get then returns
     * null, the next call searches again.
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

    public final Category getCategory() {
        return this.category;
    }

    /**
     * The fall animation is chosen from animationDone before the flag is cleared. So it plays only
     * when placeholders were showing, and a second setPlaces in a row refreshes without animating.
     */
    public final void setPlaces(List<Place> list) {
        if (!list.isEmpty()) {
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.home_category_rv);
            recyclerView.setLayoutAnimation(this.animationDone ? this.fallAnimation : null);
            this.animationDone = false;
            setVisibility(0);
            PlacesAdapter placesAdapter = this.adapter;
            // Only the first ten places are shown; the rest are counted for the "more" item.
            placesAdapter.places = list.size() > 10 ? null : list;
            if (placesAdapter.places == null) {
                placesAdapter.places = list.subList(0, 10);
            }
            // This is zero when all places fit, for example 7 places gives 0. getItemViewType only
            // shows the "more" tile when the value is above zero.
            placesAdapter.moreCount = list.size() > 10 ? list.size() - 9 : 0;
            // The count is size minus nine because the tile takes the tenth slot. For example, 11
            // places show nine place tiles plus a tile reading 2 more.
            placesAdapter.notifyDataSetChanged();
            return;
        }
        // An empty list hides the category with GONE (8), so playEntranceAnimation skips it until
        // setPlaces shows it again.
        setVisibility(8);
    }

    /**
     * Binds either ten placeholders or the current places, with the last slot swapped for a more
     * tile when moreCount is positive. places starts empty, so before setPlaces and outside
     * placeholder mode the list has no rows.
     */
    public final class PlacesAdapter extends RecyclerView.Adapter {
        /**
         * How many places the more tile stands for; 0 means there is no tile.
         */
        public int moreCount;
        public List<Place> places = CollectionsKt.emptyList();

        @Override
        public int getItemCount() {
            // Ten placeholder rows are shown until places are set.
            return HomeCategory.this.animationDone ? 10 : this.places.size();
        }

        @Override
        public int getItemViewType(int i) {
            // The "more" tile takes the last slot instead of a place. For 14 places the list is
            // cut to 10, slots 0 to 8 show places, slot 9 shows the tile with a count of 5.
            if (this.moreCount > 0 && i == this.places.size() - 1 && !HomeCategory.this.animationDone) {
                return 2;
            }
            // Placeholder mode returns 0 for every slot, so no more tile appears while
            // placeholders show.
            return HomeCategory.this.animationDone ? 0 : 1;
        }

        /**
         * Common base, so onBindViewHolder can cast every holder before checking its concrete
         * type. Each subclass handles its own taps.
         */
        public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ItemViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Types 0 and 1 share the place tile layout, type 2 gets the more tile, and any other
            // type throws.
            if (i == 0 || i == 1) {
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_category_item, viewGroup, false);
                return new PlaceViewHolder(inflate);
            } else if (i != 2) {
                throw new IllegalArgumentException("no match for viewType = " + i);
            } else {
                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_category_more, viewGroup, false);
                return new MoreViewHolder(inflate2);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            if (itemViewHolder instanceof PlaceViewHolder) {
                PlaceViewHolder placeViewHolder = (PlaceViewHolder) itemViewHolder;
                // In placeholder mode no place is read, so positions past the end of places are
                // never looked up even though ten rows are reported.
                Place place = HomeCategory.this.animationDone ? null : this.places.get(i);
                if (place != null) {
                    placeViewHolder.photo.setLayerColor(HomeCategory.this.categoryColor);
                    placeViewHolder.photo.loadFromStorage(HomeCategory.this.glide, place.getPhoto(), place.getName());
                    placeViewHolder.nameLoadingLayout.setVisibility(View.GONE);
                    placeViewHolder.nameText.setText(place.getName());
                    placeViewHolder.nameText.setVisibility(View.VISIBLE);
                    return;
                }
                // Placeholder look: gray tint, no placeholder drawable, name hidden and the
                // loading bar shown in its place. Both paths set both name views because holders
                // are reused across the two modes.
                placeViewHolder.photo.setLayerColor(HomeCategory.this.grayFill);
                placeViewHolder.photo.setLayerPlaceholderDrawable(null);
                placeViewHolder.nameText.setVisibility(View.GONE);
                placeViewHolder.nameLoadingLayout.setVisibility(View.VISIBLE);
            } else if (itemViewHolder instanceof MoreViewHolder) {
                MoreViewHolder moreViewHolder = (MoreViewHolder) itemViewHolder;
                moreViewHolder.moreText.setText(moreViewHolder.itemView.getContext().getString(R.string.X_more, Integer.valueOf(this.moreCount)));
            } else {
                throw new IllegalArgumentException("ViewHolder type not supported");
            }
        }

        public final class PlaceViewHolder extends ItemViewHolder {
            public final Photo photo;
            public final LinearLayout nameLoadingLayout;
            public final TextView nameText;

            public PlaceViewHolder(View view) {
                super(view);
                View findViewById = view.findViewById(R.id.home_category_item_photo);
                this.photo = (Photo) findViewById;
                View findViewById2 = view.findViewById(R.id.home_category_item_name);
                this.nameText = (TextView) findViewById2;
                View findViewById3 = view.findViewById(R.id.home_category_item_name_loading);
                LinearLayout linearLayout = (LinearLayout) findViewById3;
                this.nameLoadingLayout = linearLayout;
                FeedbackUtils instance = FeedbackUtils.INSTANCE;
                // The pulse is applied to the loading bar once, when the holder is created;
                // binding only shows or hides the bar.
                FeedbackUtils.pulse(linearLayout);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getOrNull returns null for NO_POSITION (-1) or a position outside places, so
                // such taps are dropped. A tap with no listener set is dropped too.
                Place place = CollectionsKt.getOrNull(PlacesAdapter.this.places, getAdapterPosition());
                if (place != null) {
                    Listener listener = HomeCategory.this.listener;
                    if (listener == null) {
                        return;
                    }
                    listener.onPlaceClick(place);
                }
            }
        }

        public final class MoreViewHolder extends ItemViewHolder {
            public final TextView moreText;

            public MoreViewHolder(View view) {
                super(view);
                View findViewById = view.findViewById(R.id.home_category_more_text);
                this.moreText = (TextView) findViewById;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Listener listener = HomeCategory.this.listener;
                if (listener == null) {
                    return;
                }
                // The more tile reports the whole category, the same as a title tap.
                listener.onCategoryClick(HomeCategory.this.category);
            }
        }
    }

    public final void setEventsListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Listener listener;
        // Reacts only to taps on the title view and ignores every other view.
        if (view == null || view.getId() != R.id.home_category_name || (listener = this.listener) == null) {
            return;
        }
        listener.onCategoryClick(this.category);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The title and the list come from the layout inflated in the constructor, which has
        // already run by now.
        TextView textView = (TextView) findCachedViewById(R.id.home_category_name);
        Category category = this.category;
        Context context = getContext();
        textView.setText(category.getName(context, 2));
        ((TextView) findCachedViewById(R.id.home_category_name)).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.home_category_rv);
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        // Places scroll sideways in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);
    }

    public HomeCategory(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // The request manager of the fragment or activity that hosts this view.
        RequestManager glide = Glide.with(this);
        this.glide = glide;
        this.fallAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.fall_down_layout);
        this.adapter = new PlacesAdapter();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.HomeCategory);
        // Index 0 of R.styleable.HomeCategory picks the category. If the attribute is absent, the
        // default is NONE. This must run before categoryColor, which depends on it.
        this.category = Category.Companion.fromInt(obtainStyledAttributes.getInt(0, DEFAULT_CATEGORY.ordinal()));
        obtainStyledAttributes.recycle();
        this.categoryColor = ResourceUtils.getColorStateList(context, this.category.getColorRes());
        this.grayFill = ResourceUtils.getColorStateList(context, R.color.gray_fill);
        // 1 is VERTICAL, so the title sits above the list.
        setOrientation(1);
        // Children are attached here, before onFinishInflate looks them up.
        View.inflate(context, R.layout.home_category, this);
    }
}
