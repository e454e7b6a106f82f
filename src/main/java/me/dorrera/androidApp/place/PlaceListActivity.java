/*
 * Lists the places from the PlacesViewModel result, filtered by the selected category, and opens a
 * detail screen for the tapped place. onCreate shows a toast and closes if the view model has no
 * result. Otherwise it sets up the toolbar, the list and its adapter, and feeds device locations
 * to the adapter. It then seeds the selected category from the launch args and observes it to
 * retitle the toolbar and swap the items. Tapping the toolbar content opens the category picker,
 * and a native ad keyed "place_list" is both requested and observed here.
 */
package me.dorrera.androidApp.place;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.common.ArgsInitializer;
import app.main.core.location.LocationProvider;
import app.main.core.places.CategoryDialogFragment;
import app.main.core.places.PlacesAdapter;
import app.main.core.places.PlacesResult;
import app.main.core.places.PlacesViewModel;
import app.shared.core.extensions.ResourceUtils;
import app.shared.core.util.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.AdTemplate;
import me.dorrera.androidApp.models.Ads;
import me.dorrera.androidApp.models.api.Category;
import me.dorrera.androidApp.models.api.responses.Place;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PlaceListActivity extends AppCompatActivity implements View.OnClickListener, PlacesAdapter.Listener {
    
    /**
     * The adapter is built on first use, whether that comes from onCreate, the category observer
     * or the location callback.
     */
    public final Lazy adapter$delegate = LazyKt.lazy(new AdapterFactory());
    
    public final Lazy args$delegate = LazyKt.lazy(new ArgsInitializer(this));
    
    /**
     * Scoped to this activity's ViewModelStore and built with its default factory, so the view
     * model and its selected category survive configuration changes.
     */
    public final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PlacesViewModel.class), new ViewModelStoreProvider(this), new ViewModelStoreOwnerProvider(this));
    public HashMap viewCache;

    public PlaceListActivity() {
        super(R.layout.activity_place_list);
    }

    /**
     * Parcels a Category by its enum name only.
     */
    public static final class CategoryArgs implements Parcelable {
        
        public final Category category;
        public static final Creator<CategoryArgs> CREATOR = new CategoryArgsCreator();

        public static final class CategoryArgsCreator implements Creator<CategoryArgs> {
            @Override
            public CategoryArgs createFromParcel(Parcel in) {
                // valueOf throws IllegalArgumentException if the parceled name matches no
                // constant, and a null name also throws.
                CategoryArgs args = new CategoryArgs(Enum.valueOf(Category.class, in.readString()));
                return args;
            }

            @Override
            public CategoryArgs[] newArray(int size) {
                return new CategoryArgs[size];
            }
        }

        public CategoryArgs(Category category) {
            this.category = category;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.category.name());
        }
    }

    /**
     * Lets the observer and the location callback reach the lazy adapter, creating it if this is
     * the first access.
     */
    public static final PlacesAdapter access$getAdapter$p(PlaceListActivity activity) {
        return (PlacesAdapter) activity.adapter$delegate.getValue();
    }

    public final PlacesViewModel getViewModel() {
        return (PlacesViewModel) this.viewModel$delegate.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a result there is nothing to list, so the UI setup is skipped and the branch at
        // the end shows an error toast and finishes.
        final PlacesResult result = getViewModel().getResult();
        if (result != null) {
            setSupportActionBar((Toolbar) findCachedViewById(R.id.place_list_toolbar));
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                // Home-as-up arrives in onOptionsItemSelected as android.R.id.home and is turned
                // into a back press there.
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            ((LinearLayout) findCachedViewById(R.id.place_list_toolbar_content)).setOnClickListener(this);
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.place_list_rv);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter((PlacesAdapter) this.adapter$delegate.getValue());
            // Locations arrive through LocationCallback, which passes each non-null one to the
            // adapter.
            LocationProvider.SuggestionLauncher.getInstance(this).observeLocation(new LocationCallback());
            // Set before observe, so the observer's first delivery is the launch category. On
            // recreation this also resets a category picked in the dialog back to the launch args.
            getViewModel().selectedCategory.setValue(((CategoryArgs) this.args$delegate.getValue()).category);
            getViewModel().selectedCategory.observe(this, new Observer<Category>() {
                @Override
                public void onChanged(Category category) {
                    // A null category means all places: the title becomes the all string and the
                    // list shows result.allPlaces.
                    if (category != null) {
                        TextView place_list_toolbar_title = (TextView) PlaceListActivity.this.findCachedViewById(R.id.place_list_toolbar_title);
                        place_list_toolbar_title.setText(category.getName(PlaceListActivity.this, 2));
                        BaseRecyclerAdapter adapter = PlaceListActivity.access$getAdapter$p(PlaceListActivity.this);
                        
                        List<Place> forCategory = result.forCategory(category);
                        // A category with no entry in the result yields null, which is shown as an
                        // empty list.
                        if (forCategory == null) {
                            forCategory = EmptyList.INSTANCE;
                        }
                        adapter.setItems(forCategory);
                        return;
                    }
                    ((TextView) PlaceListActivity.this.findCachedViewById(R.id.place_list_toolbar_title)).setText(R.string.all);
                    PlaceListActivity.access$getAdapter$p(PlaceListActivity.this).setItems(result.allPlaces);
                }
            });
            // Requests the ad under the same key that observeAd later watches.
            Ads.INSTANCE.requestNativeAd(this, "place_list");
            return;
        }
        ResourceUtils.showToast(this, R.string.something_went_wrong);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled here, and every other item goes to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Only clicks from the toolbar content open the dialog, and a null view is ignored.
            if (view != null && view.getId() == R.id.place_list_toolbar_content) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                CategoryDialogFragment fragment = (CategoryDialogFragment) CategoryDialogFragment.class.newInstance();
                // Each click shows a fresh dialog, tagged with the simple name of its class.
                fragment.show(supportFragmentManager, CategoryDialogFragment.class.getSimpleName());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the reflective instantiation without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onPlaceSelected(Place place) {
        Intent intent = new Intent(this, PlaceDetailActivity.class);
        intent.putExtra("args", place);
        startActivity(intent);
    }

    @Override
    public void observeAd(AdTemplate adTemplate) {
        Ads.INSTANCE.observeNativeAd("place_list", this, adTemplate);
    }

    /**
     * The cache assumes the view under each id stays the same for the activity's life. A null
     * result is not remembered and is looked up again on the next call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    // Passes each known location on to the adapter.
    public final class LocationCallback extends Lambda<Unit> implements Function1<Location, Unit> {

        public LocationCallback() {
            super(1);
        }

        @Override
        public Unit invoke(Location location) {
            // A null location leaves the adapter untouched.
            if (location != null) {
                PlacesAdapter adapter = PlaceListActivity.access$getAdapter$p(PlaceListActivity.this);
                adapter.setLocation(location);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Runs once, on the first access of adapter$delegate, and passes this activity, which
     * implements PlacesAdapter.Listener, to the adapter.
     */
    public final class AdapterFactory extends Lambda<PlacesAdapter> implements Function0<PlacesAdapter> {

        public AdapterFactory() {
            super(0);
        }

        @Override
        public PlacesAdapter invoke() {
            return new PlacesAdapter(PlaceListActivity.this);
        }
    }
}
