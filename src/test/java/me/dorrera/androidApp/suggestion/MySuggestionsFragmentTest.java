package me.dorrera.androidApp.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.base.data.PendingSuggestionRepository;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.cache.ShadowCrypto;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.api.responses.PendingSuggestion;
import me.dorrera.androidApp.models.api.responses.Suggestion;

/**
 * M12: the tab lists the signed-in user's pending suggestions and suggestions, with the likes and
 * dislikes they got; without a user nothing loads. Hosted in a plain activity until MainActivity
 * can start (it needs HomeFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class MySuggestionsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheUsersSuggestionsAndPendingOnes() throws Exception {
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

        DorreraUser user = new DorreraUser();
        user.provider = DorreraUser.LoginProvider.GOOGLE;
        user.userId = "42";
        DorreraUser.saveUser(context, user);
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
