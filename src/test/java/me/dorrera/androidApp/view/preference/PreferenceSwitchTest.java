package me.dorrera.androidApp.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSwitchTest {

    @Test
    public void rowShowsTitleAndCheckedSwitchFromTheAppLayouts() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        PreferenceSwitch preference = new PreferenceSwitch(context);
        preference.setTitle("Auto-connect");
        preference.setChecked(true);

        View row = preference.getView(null, new FrameLayout(context));

        assertEquals("Auto-connect", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        View checkbox = row.findViewById(android.R.id.checkbox);
        assertTrue(checkbox instanceof SwitchCompat);
        assertTrue(((SwitchCompat) checkbox).isChecked());
    }
}
