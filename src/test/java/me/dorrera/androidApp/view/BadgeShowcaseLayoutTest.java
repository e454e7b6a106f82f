package me.dorrera.androidApp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.util.GamificationUtils.BaseObjectiveItem;

@RunWith(RobolectricTestRunner.class)
public class BadgeShowcaseLayoutTest {

    /**
     * With eight badges, five icons and "+3" are shown; a lower max count shows three icons and
     * moves the label up to "+5".
     */
    @Test
    public void loweringTheMaxCountMovesTheOverflowLabel() {
        Context context = RuntimeEnvironment.getApplication();
        BadgeShowcaseLayout layout = new BadgeShowcaseLayout(context);
        layout.setBadgesOverflowCountCompletedOnly(false);
        List<BaseObjectiveItem> badges = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            JsonObject json = new JsonObject();
            json.addProperty("name", "badge" + i);
            json.addProperty("title", "Badge " + i);
            json.addProperty("description", "");
            badges.add(new BaseObjectiveItem(GamificationObjective.fromJson(json)) {
            });
        }
        layout.setBadges(badges);
        assertEquals(6, layout.getChildCount());
        assertEquals("+3", ((TextView) layout.getChildAt(5)).getText().toString());

        layout.setBadgesMaxCount(3);

        assertEquals(4, layout.getChildCount());
        assertTrue(layout.getChildAt(2) instanceof ImageView);
        assertEquals("+5", ((TextView) layout.getChildAt(3)).getText().toString());
    }
}
