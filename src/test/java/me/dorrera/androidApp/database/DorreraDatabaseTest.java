package me.dorrera.androidApp.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.models.api.responses.Suggestion;

@RunWith(RobolectricTestRunner.class)
public class DorreraDatabaseTest {

    @Test
    public void aSuggestionIsStoredAndReadBackThroughItsDao() {
        SuggestionDao dao = DorreraDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).suggestionDao();
        // The legacy user goes into two columns of its own, and the null last_reaction stays null.
        Suggestion suggestion = new Suggestion("s1", "p1", null, new Suggestion.LegacyUser("u0", "Old name"),
                "00:11:22:33:44:55", "Cafe Wi-Fi", 2, 1000L, 3, 2, 1, null, null, "Cafe", null);

        dao.insert(suggestion);

        assertEquals(suggestion, dao.get("s1"));
    }
}
