/*
 * Shows the user's pending reactions in a list and lets them react to or delete each one. One
 * observer on the repository's pending reactions switches between the list and an empty state.
 * Picking a reaction posts it and attaches that post's work state to the view model's
 * pendingLiveData. A second observer on that map reports outcomes, keeps in-progress ids selected
 * in the adapter and asks the view model to drop finished ones. Views are looked up once and
 * cached by id, and the view model and adapter are built lazily on first use.
 */
package me.dorrera.androidApp.reaction;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.google.android.material.snackbar.Snackbar;

import app.core.common.data.BlockRunnable;
import app.shared.core.extensions.ResourceUtils;
import app.core.common.helpers.AppPreferences;
import app.core.common.reactions.PendingReactionsViewModel;
import app.core.common.reactions.ReactionAdapter;
import app.core.common.reactions.ReactionStateObserver;
import app.core.common.repository.ReactionRepository;
import app.shared.common.repository.PendingReactionRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.database.PendingReaction;
import me.dorrera.androidApp.models.api.responses.Reaction;

public final class PendingReactionsActivity extends AppCompatActivity implements ReactionAdapter.Listener {
    /**
     * Resolved on the first getViewModel call, using the store and factory this activity supplies
     * through the two provider lambdas.
     */
    public final Lazy viewModel;
    /**
     * Created on first use with this activity as its listener, so taps in a row come back to
     * onReactionSelected and deleteReaction.
     */
    public final Lazy adapter;
    /**
     * Maps view id to View; created by the first getCachedView call.
     */
    public HashMap cachedViews;

    public PendingReactionsActivity() {
        super(R.layout.activity_pending_reactions);
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PendingReactionsViewModel.class), new ViewModelStoreProvider(this), new ViewModelOwnerProvider(this));

        class AdapterProvider extends Lambda implements Function0 {
            @Override
            public ReactionAdapter invoke() {
                return new ReactionAdapter(PendingReactionsActivity.this);
            }

            AdapterProvider() {
                super(0);
            }
        }

        this.adapter = LazyKt.lazy(new AdapterProvider());
    }

    public final PendingReactionsViewModel getViewModel() {
        return (PendingReactionsViewModel) this.viewModel.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must be installed first; otherwise getSupportActionBar has no toolbar-backed
        // bar to return.
        this.setSupportActionBar((Toolbar) this.getCachedView(R.id.pending_reactions_toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // display options of the toolbar's action bar
            actionBar.setDisplayShowHomeEnabled(false);
            // The up arrow fires the home item that onOptionsItemSelected turns into back
            // navigation.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) this.getCachedView(R.id.pending_reactions_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter((ReactionAdapter) this.adapter.getValue());
        PendingReactionsViewModel reactionsViewModel = this.getViewModel();
        // Tied to this activity's lifecycle, so updates arrive only while it is started and stop
        // once it is destroyed.
        reactionsViewModel.getRepository().getPendingReactions().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List list = (List) o;
                boolean empty;
                // A null or empty list shows child 1, the empty state, without calling submitList,
                // so the adapter keeps whatever rows it last had behind the hidden view.
                if (list != null && !list.isEmpty()) {
                    empty = false;
                } else {
                    empty = true;
                }

                ReactionAdapter reactionAdapter;
                ViewSwitcher switcher;
                if (empty) {
                    switcher = (ViewSwitcher) PendingReactionsActivity.this.getCachedView(R.id.pending_reactions_view_switcher);
                    switcher.setDisplayedChild(1);
                } else {
                    reactionAdapter = (ReactionAdapter) PendingReactionsActivity.this.adapter.getValue();
                    reactionAdapter.submitList(list);
                    switcher = (ViewSwitcher) PendingReactionsActivity.this.getCachedView(R.id.pending_reactions_view_switcher);
                    switcher.setDisplayedChild(0);
                }

            }
        });
        reactionsViewModel = this.getViewModel();
        // Each value maps a suggestion id to the latest state of the work that posts its reaction.
        reactionsViewModel.getPendingLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Map states = (Map) o;
                HashSet successfullyUpdated = new HashSet();
                for (Object element : states.entrySet()) {
                    Map.Entry entry = (Map.Entry) element;
                    WorkInfo.State state = (WorkInfo.State) entry.getValue();
                    // A missing state shows an error and skips the add below, so that id counts as
                    // finished.
                    if (state == null) {
                        ResourceUtils.showMessage(PendingReactionsActivity.this, R.string.something_went_wrong);
                        continue;
                    } else {
                        switch (state) {
                            case FAILED:
                            case CANCELLED:
                                ResourceUtils.showMessage(PendingReactionsActivity.this, R.string.something_went_wrong);
                                continue;
                            case SUCCEEDED:
                                View view = (CoordinatorLayout) PendingReactionsActivity.this.getCachedView(R.id.pending_reactions_coordinator);
                                CharSequence message = view.getResources().getText(R.string.thanks_for_your_feedback);
                                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
                                // shows the feedback snackbar
                                snackbar.show();
                                continue;
                            // ENQUEUED, RUNNING and BLOCKED land here and fall through to be kept.
                            default:
                                break;
                        }
                    }

                    // reactions still in progress stay selected
                    successfullyUpdated.add(entry.getKey());
                }

                ReactionAdapter reactionAdapter = (ReactionAdapter) PendingReactionsActivity.this.adapter.getValue();
                reactionAdapter.setSelectedIds(successfullyUpdated);
                // Example: {a: RUNNING, b: SUCCEEDED, c: FAILED} keeps {a}; 3 > 1, so b and c are
                // passed to removePendingSuggestions. If every id is still in progress, nothing is
                // removed.
                if (states.size() > successfullyUpdated.size()) {
                    PendingReactionsViewModel model = PendingReactionsActivity.this.getViewModel();
                    ArrayList finishedIds = new ArrayList();
                    for (Object key : states.keySet()) {
                        // Keys are cast to String, so the map must be keyed by suggestion id
                        // strings.
                        if (!successfullyUpdated.contains((String) key)) {
                            finishedIds.add(key);
                        }
                    }
                    model.removePendingSuggestions(finishedIds);
                }

            }
        });
        // Stores the visit time in milliseconds since the epoch under visited.PendingReactions.
        AppPreferences.Companion.getInstance(this).putLong("visited.PendingReactions", System.currentTimeMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 16908332: // android.R.id.home
                // back navigation
                this.getOnBackPressedDispatcher().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onReactionSelected(PendingReaction pendingReaction, Reaction.Type reactionType) {
        PendingReactionsViewModel model = this.getViewModel();
        String suggestionId = pendingReaction.getSuggestion_id();
        ReactionRepository reactionRepo = model.getReactionRepo();
        reactionRepo.post(suggestionId, reactionType);
        MediatorLiveData pendingLiveData = model.getPendingLiveData();
        ReactionRepository observedRepo = model.getReactionRepo();
        String workName = String.format("PostReaction.%s", Arrays.copyOf(new Object[]{suggestionId}, 1));
        pendingLiveData.addSource(observedRepo.observe(workName), new ReactionStateObserver<>(model, suggestionId));
    }

    @Override
    public void deleteReaction(PendingReaction pendingReaction) {
        PendingReactionRepository repository = this.getViewModel().getRepository();
        DeleteBySuggestionBlock block = new DeleteBySuggestionBlock(pendingReaction);
        // Hands the delete to the database's query executor instead of running it on the calling
        // thread.
        repository.database.getQueryExecutor().execute(new BlockRunnable(repository, block));
    }

    /**
     * Caches findViewById results by id. A null result is stored too, but because get then returns
     * null, the next call looks the view up again.
     */
    public View getCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }
}
