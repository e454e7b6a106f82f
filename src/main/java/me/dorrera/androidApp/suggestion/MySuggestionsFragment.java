/*
 * Shows the signed-in user's suggestions from a SuggestionsViewModel in a list with loading, empty
 * and error states, and opens the delete, reaction and missing-places dialogs for the adapter.
 * onCreate reads an optional suggestion id from the arguments. onViewCreated resets a preference
 * counter, wires the listeners and the RecyclerView, and observes two LiveData values of the view
 * model. The first suggestions emission while that id is set, or any null emission, is not drawn:
 * it clears the id and calls onRefresh, which posts a Load request for the current uid to the view
 * model's store and requests a native ad. Later Resource values switch the shimmer and empty
 * ViewSwitchers and the refresh indicator.
 */
package me.dorrera.androidApp.suggestion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;

import app.shared.core.data.SuggestionStore;
import app.shared.core.data.SyncState;
import app.shared.core.extensions.ResourceUtils;
import app.shared.core.manage.DeleteSuggestionDialog;
import app.shared.core.mysuggestions.MissingPlacesDialog;
import app.shared.core.mysuggestions.SuggestionsAdapter;
import app.shared.core.mysuggestions.SuggestionsViewModel;
import app.core.common.helpers.AppPreferences;
import app.shared.core.common.SingletonHolder;
import app.shared.core.reaction.ReactionDialogFragment;
import app.shared.core.base.BaseFragment;
import app.shared.core.util.FeedbackUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.AdTemplate;
import me.dorrera.androidApp.components.EmptyState;
import me.dorrera.androidApp.models.Ads;
import me.dorrera.androidApp.models.Resource;
import me.dorrera.androidApp.models.api.responses.PendingSuggestion;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.api.responses.Suggestion;

public final class MySuggestionsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SuggestionsAdapter.AdCallback {
    /**
     * Created on first use by AdapterFactory, with this fragment as the adapter's callback.
     */
    public final Lazy adapter$delegate;
    /**
     * Holds the "reaction_add.suggestion_id" argument; while non-null, a suggestions emission
     * triggers a refresh instead of being shown, and is then cleared.
     */
    public String pendingSuggestionId;
    public final Lazy viewModel$delegate;
    public HashMap _$_findViewCache;

    /**
     * Always puts the shimmer switcher on child 0. A non-empty list goes to the adapter and the
     * empty switcher shows child 0; a null or empty list shows child 1 and leaves the adapter's
     * previous list in place.
     */
    public static final void showSuggestions(MySuggestionsFragment fragment, List list) {
        ViewSwitcher shimmerSwitcher = (ViewSwitcher) fragment._$_findCachedViewById(R.id.my_suggestions_shimmer_switcher);
        Intrinsics.checkNotNullExpressionValue(shimmerSwitcher, "my_suggestions_shimmer_switcher");
        shimmerSwitcher.setDisplayedChild(0);
        ViewSwitcher emptySwitcher;
        if (list != null && !list.isEmpty()) {
            fragment.getAdapter().submitList(list);
            emptySwitcher = (ViewSwitcher) fragment._$_findCachedViewById(R.id.my_suggestions_empty_switcher);
            Intrinsics.checkNotNullExpressionValue(emptySwitcher, "my_suggestions_empty_switcher");
            emptySwitcher.setDisplayedChild(0);
        } else {
            emptySwitcher = (ViewSwitcher) fragment._$_findCachedViewById(R.id.my_suggestions_empty_switcher);
            Intrinsics.checkNotNullExpressionValue(emptySwitcher, "my_suggestions_empty_switcher");
            emptySwitcher.setDisplayedChild(1);
        }
    }

    @Override
    public void showDeleteDialog(Pair<PendingSuggestion, Suggestion> item, MenuItem menuItem) {
        try {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(menuItem, "menuItem");
            PendingSuggestion pending = (PendingSuggestion) item.getFirst();
            Suggestion suggestion = (Suggestion) item.getSecond();
            DeleteSuggestionDialog.DeleteSuggestionArgs args = null;
            // A pending suggestion wins over a published one when both are set; the third argument
            // is true only for the pending case.
            if (pending != null) {
                args = new DeleteSuggestionDialog.DeleteSuggestionArgs(pending.getId(), pending.getPlace_name(), true);
            } else if (suggestion != null) {
                args = new DeleteSuggestionDialog.DeleteSuggestionArgs(suggestion.getId(), suggestion.getPlace_name(), false);
            }

            // Only the delete menu item opens the dialog; any other item, or a pair with both
            // parts null, does nothing.
            if (args != null && menuItem.getItemId() == R.id.menu_suggestion_delete) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                Class kClass = DeleteSuggestionDialog.class;

                // newInstance needs a public no-argument constructor on the dialog class; its
                // checked exceptions are caught below.
                DeleteSuggestionDialog dialogFragment = (DeleteSuggestionDialog) kClass.newInstance();
                Intrinsics.checkNotNullExpressionValue(dialogFragment, "fragment");
                String tag = DeleteSuggestionDialog.class.getSimpleName();
                Bundle bundle = new Bundle();
                // The dialog reads its arguments under the key "args"; the simple class name
                // serves as the fragment tag.
                bundle.putParcelable("args", args);
                Fragment fragment = dialogFragment;
                fragment.setArguments(bundle);

                ((DialogFragment) dialogFragment).show(childFragmentManager, tag);
            }
        } catch (Throwable thrown) {
            // Any Throwable, including the null-parameter checks above, is rethrown unchanged
            // without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void showMissingPlacesDialog() {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            Class kClass = MissingPlacesDialog.class;
            // Opened with no arguments, in the child fragment manager like the other dialogs.
            MissingPlacesDialog dialogFragment = (MissingPlacesDialog) kClass.newInstance();
            Intrinsics.checkNotNullExpressionValue(dialogFragment, "fragment");
            ((DialogFragment) dialogFragment).show(childFragmentManager, MissingPlacesDialog.class.getSimpleName());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void showReactionDialog(Suggestion suggestion, Reaction.Type reactionType) {
        try {
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            Intrinsics.checkNotNullParameter(reactionType, "reactionType");
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            Class kClass = ReactionDialogFragment.class;
            // The reaction is passed as its ordinal, so reordering the constants of Reaction.Type
            // changes the value the dialog receives.
            ReactionDialogFragment.ReactionDialogArgs args = new ReactionDialogFragment.ReactionDialogArgs(suggestion.getId(), reactionType.ordinal(), false);

            ReactionDialogFragment dialogFragment = (ReactionDialogFragment) kClass.newInstance();
            Intrinsics.checkNotNullExpressionValue(dialogFragment, "fragment");
            String tag = ReactionDialogFragment.class.getSimpleName();
            Bundle bundle = new Bundle();
            bundle.putParcelable("args", args);
            Fragment fragment = dialogFragment;
            fragment.setArguments(bundle);

            ((DialogFragment) dialogFragment).show(childFragmentManager, tag);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onClick(View view) {
        Integer it = view != null ? view.getId() : null;
        // The empty-state button's id is read on each click, since the EmptyState component owns
        // that button.
        int emptyButtonId = ((EmptyState) this._$_findCachedViewById(R.id.my_suggestions_empty)).getButton().getId();
        if (it != null && it.intValue() == emptyButtonId) {
            Intrinsics.checkParameterIsNotNull(this, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(this);
            Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
            // The empty-state button leads to the contribute screen; the missing-places button
            // opens its dialog in place.
            controller.navigate(R.id.action_mySuggestionsFragment_to_contributeFragment, new Bundle(), null);
        } else if (it != null && it.intValue() == R.id.my_suggestions_missing_places) {
            this.showMissingPlacesDialog();
        }
    }

    @Override
    public void onAdTemplateReady(AdTemplate adTemplate) {
        Intrinsics.checkNotNullParameter(adTemplate, "adTemplate");
        Ads ads = Ads.INSTANCE;
        LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
        // Observes the native ad under the key "my_suggestions", the same key onRefresh requests,
        // for as long as the view lifecycle lasts.
        ads.observeNativeAd("my_suggestions", lifecycleOwner, adTemplate);
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * The first call builds the adapter through the lazy delegate; later calls return the same
     * instance.
     */
    public final SuggestionsAdapter getAdapter() {
        Lazy lazy = this.adapter$delegate;
        return (SuggestionsAdapter) lazy.getValue();
    }

    /**
     * Resolved lazily from this fragment's own ViewModelStore, as set up in the constructor.
     */
    public final SuggestionsViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        return (SuggestionsViewModel) lazy.getValue();
    }

    /**
     * Same cache as in the dialogs: ids are boxed keys, and null finds are stored but retried on
     * the next call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Missing arguments or a missing key leave the id null, so the first suggestions emission
        // is shown directly.
        this.pendingSuggestionId = bundle != null ? bundle.getString("reaction_add.suggestion_id") : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        SingletonHolder holder = AppPreferences.Companion;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        AppPreferences prefs = (AppPreferences) holder.getInstance(context);
        SharedPreferences.Editor editor = prefs.getPreferences().edit();
        Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
        // Writing 0 resets the "recentSuggestions" count each time this screen's view is created;
        // apply writes it asynchronously.
        editor.putInt("recentSuggestions", 0);
        editor.apply();
        FeedbackUtils feedbackUtils = FeedbackUtils.INSTANCE;
        View shimmer = this._$_findCachedViewById(R.id.my_suggestions_shimmer);
        Intrinsics.checkNotNullExpressionValue(shimmer, "my_suggestions_shimmer");
        // The shimmer starts before any data arrives; the observers below later switch it away.
        FeedbackUtils.showShimmer(shimmer);
        ((SwipeRefreshLayout)this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh)).setOnRefreshListener(this);
        ((EmptyState)this._$_findCachedViewById(R.id.my_suggestions_empty)).getButton().setOnClickListener(this);
        ((MaterialButton)this._$_findCachedViewById(R.id.my_suggestions_missing_places)).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.my_suggestions_rv);
        // Fixed size lets the RecyclerView skip relayout when only item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(this.getAdapter());
        this.getViewModel().showMissingPlaces.observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                Boolean showMissingPlaces = (Boolean) value;
                MaterialButton missingPlacesButton = (MaterialButton)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_missing_places);
                Intrinsics.checkNotNullExpressionValue(missingPlacesButton, "my_suggestions_missing_places");
                Intrinsics.checkNotNullExpressionValue(showMissingPlaces, "it");
                // 0 and 4 are View.VISIBLE and View.INVISIBLE, so a hidden button still keeps its
                // space in the layout.
                missingPlacesButton.setVisibility(showMissingPlaces.booleanValue() ? 0 : 4);
                SuggestionsAdapter adapter = MySuggestionsFragment.this.getAdapter();
                boolean booleanValue = showMissingPlaces;
                // The adapter also gets the flag, so the list can reflect the missing-places state
                // too.
                adapter.setMissingPlaces(booleanValue);
            }
        });
        this.getViewModel().suggestions.observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                Resource sources = (Resource) value;
                // A null Resource, or any emission while pendingSuggestionId is set, skips drawing
                // and falls through to the refresh at the bottom.
                if (sources != null && MySuggestionsFragment.this.pendingSuggestionId == null) {
                    // On error the shimmer and empty switchers go to child 0, the spinner stops,
                    // and a toast is shown only while a context is attached.
                    if (sources instanceof Resource.Error) {
                        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout, "my_suggestions_swipe_refresh");
                        refreshLayout.setRefreshing(false);
                        ViewSwitcher shimmerSwitcher = (ViewSwitcher)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_shimmer_switcher);
                        Intrinsics.checkNotNullExpressionValue(shimmerSwitcher, "my_suggestions_shimmer_switcher");
                        shimmerSwitcher.setDisplayedChild(0);
                        ViewSwitcher emptySwitcher = (ViewSwitcher)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_empty_switcher);
                        Intrinsics.checkNotNullExpressionValue(emptySwitcher, "my_suggestions_empty_switcher");
                        emptySwitcher.setDisplayedChild(0);
                        Context ctx = MySuggestionsFragment.this.getContext();
                        if (ctx != null) {
                            ResourceUtils.showToast(ctx, R.string.something_went_wrong);
                        }
                        return;
                    }
                    if (sources instanceof Resource.Loading) {
                        // Loading with no cached data shows the shimmer switcher's child 1 and
                        // returns without touching the list.
                        if (sources.getData() == null) {
                            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh);
                            Intrinsics.checkNotNullExpressionValue(refreshLayout, "my_suggestions_swipe_refresh");
                            refreshLayout.setRefreshing(false);
                            ViewSwitcher shimmerSwitcher = (ViewSwitcher)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_shimmer_switcher);
                            Intrinsics.checkNotNullExpressionValue(shimmerSwitcher, "my_suggestions_shimmer_switcher");
                            shimmerSwitcher.setDisplayedChild(1);
                            ViewSwitcher emptySwitcher = (ViewSwitcher)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_empty_switcher);
                            Intrinsics.checkNotNullExpressionValue(emptySwitcher, "my_suggestions_empty_switcher");
                            emptySwitcher.setDisplayedChild(0);
                            return;
                        }
                        // Cached data is shown while the refresh is running.
                        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout, "my_suggestions_swipe_refresh");
                        refreshLayout.setRefreshing(true);
                    } else {
                        // Resource types other than Error, Loading and Success are ignored.
                        if (!(sources instanceof Resource.Success)) {
                            return;
                        }
                        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)MySuggestionsFragment.this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout, "my_suggestions_swipe_refresh");
                        refreshLayout.setRefreshing(false);
                    }

                    // Reached for Loading with data, with the spinner on, and for Success, with it
                    // off.
                    MySuggestionsFragment.showSuggestions(MySuggestionsFragment.this, (List) sources.getData());
                    return;
                }
                // The id is cleared first, so the refresh below runs once, and its results are
                // drawn by the branches above.
                MySuggestionsFragment.this.pendingSuggestionId = null;
                MySuggestionsFragment.this.onRefresh();
            }
        });
    }

    public MySuggestionsFragment() {
        super(R.layout.fragment_my_suggestions);
        // The view model is scoped to this fragment's own ViewModelStore; the null factory
        // producer makes the default factory apply.
        OwnerProvider ownerProvider = new OwnerProvider(this);
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SuggestionsViewModel.class), new ViewModelStoreProvider(ownerProvider), null);
        final class AdapterFactory extends Lambda<SuggestionsAdapter> implements Function0<SuggestionsAdapter> {
            @Override
            public SuggestionsAdapter invoke() {
                return new SuggestionsAdapter(MySuggestionsFragment.this);
            }

            public AdapterFactory() {
                super(0);
            }
        }
        // The lazy defers building the adapter, so nothing is created in the constructor.
        this.adapter$delegate = LazyKt.lazy(new AdapterFactory());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy so a recreated view is looked up again.
        this.clearViewCache();
    }

    @Override
    public void onRefresh() {
        // Without a signed-in user no request is made: the spinner stops and the error toast is
        // shown instead.
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            SuggestionsViewModel viewModel = this.getViewModel();
            SuggestionStore.Request.Load request = new SuggestionStore.Request.Load(uid);
            Objects.requireNonNull(viewModel);
            Intrinsics.checkNotNullParameter(request, "request");
            // Stores the current time as the last refresh before posting the request, so the value
            // is set when the request goes out.
            SyncState.instance.lastRefresh.setValue(System.currentTimeMillis());
            // Setting the store's requests value is what starts the load; results come back
            // through the suggestions observer.
            viewModel.store.requests.setValue(request);
        } else {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this._$_findCachedViewById(R.id.my_suggestions_swipe_refresh);
            Intrinsics.checkNotNullExpressionValue(refreshLayout, "my_suggestions_swipe_refresh");
            refreshLayout.setRefreshing(false);
            Context context = this.getContext();
            if (context != null) {
                ResourceUtils.showToast(context, R.string.something_went_wrong);
            }
        }

        // Runs whether or not a uid exists; the matching observation is set up in
        // onAdTemplateReady.
        Ads.INSTANCE.requestNativeAd(this.getContext(), "my_suggestions");
    }

    // Rethrows the checked exceptions of newInstance() without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast makes T be inferred as RuntimeException at call sites, so callers can
        // write throw sneakyThrow(...) and satisfy the compiler, while the original Throwable is
        // what is actually thrown.
        throw (T) thrown;
    }
}
