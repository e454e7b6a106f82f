package me.dorrera.androidApp.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.shared.base.data.PendingSuggestionRepository;
import app.shared.core.mysuggestions.MissingPlacesDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.api.responses.PendingSuggestion;
import me.dorrera.androidApp.models.api.responses.Suggestion;
import me.dorrera.stubs.LocalServer;

/**
 * The tab lists the signed-in user's pending suggestions and suggestions, with the likes and
 * dislikes they got; without a user nothing loads; a suggestion deleted from its menu goes through
 * PostSuggestionWorker to the server and leaves Room and the list; the missing places show when the
 * view model says so. Hosted in a plain activity until MainActivity can start (it needs
 * HomeFragment). WorkManager is started here, as its start-up initializer would.
 */
@RunWith(RobolectricTestRunner.class)
public class MySuggestionsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The device is online on a validated Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
        JobTests.startWork(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void listsTheUsersSuggestionsDeletesOneAndOffersMissingPlaces() throws Exception {
        DorreraDatabase.Companion.getInstance(context).suggestionDao().insert(
                new Suggestion("s1", "p1", "42", null, "00:11:22:33:44:55", "Cafe Wi-Fi", 2, 1000L, 5, 3, 1, null, null, "Cafe", null),
                new Suggestion("s2", "p2", "7", null, "00:11:22:33:44:66", "Other", 2, 1000L, 0, 0, 0, null, null, "Elsewhere", null));
        PendingSuggestionRepository.INSTANCE.add(new PendingSuggestion("q1", "Bar", 0, 2000L, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MySuggestionsFragment fragment = new MySuggestionsFragment();

        // Signed out: no load, and the user is told.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        DorreraUser user = JobTests.signIn(context, "42");
        fragment.onRefresh();

        RecyclerView list = fragment.requireView().findViewById(R.id.my_suggestions_rv);
        // The ad, the pending suggestion, then the user's one suggestion.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        ViewSwitcher emptySwitcher = fragment.requireView().findViewById(R.id.my_suggestions_empty_switcher);
        assertEquals(0, emptySwitcher.getDisplayedChild());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View pending = list.findViewHolderForAdapterPosition(1).itemView;
        View suggestion = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Bar", ((TextView) pending.findViewById(R.id.item_my_suggestion_place)).getText().toString());
        assertEquals("Cafe", ((TextView) suggestion.findViewById(R.id.item_my_suggestion_place)).getText().toString());
        assertEquals("3", ((TextView) suggestion.findViewById(R.id.item_my_suggestion_like)).getText().toString());

        // The suggestion's menu item "delete", then the dialog's confirm: api 1.
        PopupMenu menu = new PopupMenu(activity, suggestion);
        menu.inflate(R.menu.menu_suggestion);
        fragment.showDeleteDialog(new Pair<>(null, DorreraDatabase.Companion.getInstance(context).suggestionDao().get("s1")),
                menu.getMenu().findItem(R.id.menu_suggestion_delete));
        fragment.getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("DeleteSuggestionDialog");
        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> finished("DeleteSuggestion.s1"));
        assertEquals(WorkInfo.State.SUCCEEDED, state("DeleteSuggestion.s1"));
        assertNull(DorreraDatabase.Companion.getInstance(context).suggestionDao().get("s1"));
        // The ad and the pending suggestion are left.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        // The view model offers the missing places (remote config, which can't be reached here).
        ((MutableLiveData<Boolean>) fragment.getViewModel().showMissingPlaces).setValue(true);
        View missingPlaces = fragment.requireView().findViewById(R.id.my_suggestions_missing_places);
        assertEquals(View.VISIBLE, missingPlaces.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        missingPlaces.performClick();
        fragment.getChildFragmentManager().executePendingTransactions();
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("MissingPlacesDialog") instanceof MissingPlacesDialog);
    }

    private WorkInfo.State state(String workName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(workName).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean finished(String workName) {
        WorkInfo.State state = state(workName);
        return state != null && state.isFinished();
    }

    /**
     * Runs the main looper until done, 15 s at most.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
