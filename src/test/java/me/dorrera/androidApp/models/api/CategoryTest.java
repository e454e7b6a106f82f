package me.dorrera.androidApp.models.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.shared.common.utils.Dimens;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void everyCategoryDrawsItsMapMarker() {
        Context context = RuntimeEnvironment.getApplication();
        int size = Dimens.toPx(context, 32);
        // NONE included: the map shows it for any category value it cannot map.
        for (Category category : Category.values()) {
            Bitmap marker = category.getMapMarker(context);
            assertEquals(size, marker.getWidth());
            assertEquals(size, marker.getHeight());
        }
    }

    @Test
    public void anUnknownStoredValueReadsAsNone() {
        assertEquals(Category.NONE, Category.fromInt(Category.values().length));
        assertEquals(Category.NONE, Category.fromInt(-1));
    }
}
