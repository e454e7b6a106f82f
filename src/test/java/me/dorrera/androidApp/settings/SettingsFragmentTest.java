package me.dorrera.androidApp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.lib.core.dialogs.ConsentsDialog;
import app.shared.core.util.FeedbackUtils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.Photo;
import me.dorrera.androidApp.components.RowItem;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.models.firestore.UserPrivate;
import me.dorrera.androidApp.models.firestore.UserPublic;
import me.dorrera.stubs.LocalServer;

/**
 * The settings tab of a signed-in user, reached through the main navigation graph.
 * MainActivity needs the home tab to start, so the graph is hosted in a plain activity here, with
 * the settings tab as its start. The signed-in user is kept in the app's encrypted cache, whose
 * cipher passes through under ShadowCrypto.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static final String UID = "u1";

    private final Context context = RuntimeEnvironment.getApplication();

    private LocalServer server;
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private NavHostFragment host;

    @Before
    public void signIn() throws IOException {
        JobTests.signIn(context, UID);
        Map<String, Object> profile = new HashMap<>();
        profile.put("display_name", "Ada");
        profile.put("country", "IT");
        Paths.INSTANCE.getUserPublic(UID).set(profile);
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * The account card shows the public profile and the user's picture from Storage; a new
     * username and a country from the list are written to it and the card follows.
     */
    @Test
    public void editsUsernameAndCountry() throws InterruptedException {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        server.seed("/firebasestorage.googleapis.com/v0/b/placeholder.appspot.com/o/profile_pictures/" + UID + ".jpg",
                picture.toByteArray());
        SettingsFragment settings = startSettings();
        Photo photo = settings.requireView().findViewById(R.id.settings_photo);
        idleUntil(() -> photo.getDrawable() != null);
        assertTrue(photo.getDrawable() != null);
        TextView username = settings.requireView().findViewById(R.id.settings_username);
        TextView country = settings.requireView().findViewById(R.id.settings_country);
        assertEquals("Ada", username.getText().toString());
        assertEquals("Italy", country.getText().toString());

        EditAccountDialog editAccount = openEditAccount(settings);
        editAccount.requireView().findViewById(R.id.edit_account_username).performClick();
        UsernameDialog usernameDialog = shown(UsernameDialog.class);
        TextInputEditText input = usernameDialog.requireView().findViewById(R.id.username_input);
        input.setText("Ada L");
        usernameDialog.requireView().findViewById(R.id.username_save).performClick();
        idleUntil(() -> "Ada L".equals(username.getText().toString()));
        assertEquals("Ada L", publicProfile().getDisplay_name());

        editAccount.requireView().findViewById(R.id.edit_account_country).performClick();
        CountrySelectorDialog countryDialog = shown(CountrySelectorDialog.class);
        RecyclerView countries = countryDialog.requireView().findViewById(R.id.country_selector_rv);
        idleUntil(() -> countries.findViewHolderForAdapterPosition(0) != null);
        countries.findViewHolderForAdapterPosition(0).itemView.performClick();
        String first = CountrySelectorDialog.sortedCountries.get(0).getCountry();
        idleUntil(() -> first.equals(publicProfile().getCountry()));
        assertEquals(first, publicProfile().getCountry());
        assertEquals("Ada L", publicProfile().getDisplay_name());
    }

    /**
     * The country list holds the user's own country (Italy, whose first locale on the JVM has a
     * script), highlighted.
     */
    @Test
    public void countryListHighlightsTheUsersCountry() throws InterruptedException {
        EditAccountDialog editAccount = openEditAccount(startSettings());
        editAccount.requireView().findViewById(R.id.edit_account_country).performClick();
        CountrySelectorDialog countryDialog = shown(CountrySelectorDialog.class);
        RecyclerView countries = countryDialog.requireView().findViewById(R.id.country_selector_rv);
        int italy = -1;
        for (int i = 0; i < CountrySelectorDialog.sortedCountries.size(); i++) {
            if ("IT".equals(CountrySelectorDialog.sortedCountries.get(i).getCountry())) {
                italy = i;
            }
        }
        assertTrue(italy >= 0);
        int position = italy;
        countries.scrollToPosition(position);
        idleUntil(() -> countries.findViewHolderForAdapterPosition(position) != null);
        RowItem row = ((CountrySelectorDialog.CountryAdapter.CountryViewHolder)
                countries.findViewHolderForAdapterPosition(position)).rowItem;
        assertEquals("Italy", row.getPrimaryTV().getText().toString());
        assertEquals(countryDialog.selectedTextColor, row.getPrimaryTV().getCurrentTextColor());
    }

    /**
     * The username can be saved only while it differs from the stored one.
     */
    @Test
    public void savesOnlyAChangedUsername() throws InterruptedException {
        EditAccountDialog editAccount = openEditAccount(startSettings());
        editAccount.requireView().findViewById(R.id.edit_account_username).performClick();
        UsernameDialog usernameDialog = shown(UsernameDialog.class);
        TextInputEditText input = usernameDialog.requireView().findViewById(R.id.username_input);
        MaterialButton save = usernameDialog.requireView().findViewById(R.id.username_save);
        assertEquals("Ada", input.getText().toString());
        assertFalse(save.isEnabled());

        input.setText("Bea");
        assertTrue(save.isEnabled());
        input.setText("Ada");
        assertFalse(save.isEnabled());
    }

    /**
     * Logging out clears the app's data.
     */
    @Test
    public void logoutClearsAppData() throws InterruptedException {
        EditAccountDialog editAccount = openEditAccount(startSettings());
        editAccount.requireView().findViewById(R.id.edit_account_logout).performClick();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }

    /**
     * A notification switch writes UserPrivate.settings.notifications (a notification missing
     * there has its row disabled); dark mode switches the night mode and stays on through the
     * recreate that follows, which draws the app's theme dark.
     */
    @Test
    public void notificationSwitchesWriteSettingsAndDarkModeSwitchesNightMode() throws InterruptedException {
        Map<String, Object> notifications = new HashMap<>();
        notifications.put("suggestions_activity", true);
        notifications.put("pending_reactions", false);
        Map<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("notifications", notifications);
        Map<String, Object> privateUser = new HashMap<>();
        privateUser.put("settings", settingsMap);
        Paths.INSTANCE.getUserPrivate(UID).set(privateUser);
        SettingsFragment settings = startSettings();
        RowItem activityRow = settings.requireView().findViewById(R.id.settings_notification_suggestions_activity);
        RowItem hintsRow = settings.requireView().findViewById(R.id.settings_notification_add_suggestion);
        RowItem reactionsRow = settings.requireView().findViewById(R.id.settings_notification_pending_reactions);
        idleUntil(activityRow.getSwitch()::isChecked);
        assertFalse(hintsRow.isEnabled());
        assertTrue(reactionsRow.isEnabled());

        reactionsRow.getSwitch().performClick();
        idle();
        Map<String, Boolean> stored = Paths.INSTANCE.getUserPrivate(UID).get().getResult().toObject(UserPrivate.class).getSettings().getNotifications();
        assertEquals(Boolean.TRUE, stored.get("pending_reactions"));
        assertEquals(Boolean.TRUE, stored.get("suggestions_activity"));

        RowItem darkMode = settings.requireView().findViewById(R.id.settings_dark_mode);
        darkMode.getSwitch().performClick();
        idle();
        host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        darkMode = shown(SettingsFragment.class).requireView().findViewById(R.id.settings_dark_mode);
        assertTrue(darkMode.getSwitch().isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatActivity recreated = controller.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        TypedValue background = new TypedValue();
        recreated.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue("light background at night", Color.luminance(background.data) < 0.5f);
    }

    /**
     * A notification whose key is removed elsewhere only has its row disabled: the switch turning
     * off with it doesn't write the key back.
     */
    @Test
    public void aNotificationRemovedElsewhereIsNotWrittenBack() throws InterruptedException {
        Map<String, Object> notifications = new HashMap<>();
        notifications.put("suggestions_activity", true);
        Map<String, Object> privateUser = new HashMap<>();
        privateUser.put("settings", Collections.singletonMap("notifications", notifications));
        Paths.INSTANCE.getUserPrivate(UID).set(privateUser);
        SettingsFragment settings = startSettings();
        RowItem activityRow = settings.requireView().findViewById(R.id.settings_notification_suggestions_activity);
        idleUntil(activityRow.getSwitch()::isChecked);

        notifications.remove("suggestions_activity");
        Paths.INSTANCE.getUserPrivate(UID).set(privateUser);
        idleUntil(() -> !activityRow.getSwitch().isChecked());
        idle();
        Map<String, Boolean> stored = Paths.INSTANCE.getUserPrivate(UID).get().getResult().toObject(UserPrivate.class).getSettings().getNotifications();
        assertFalse(stored.containsKey("suggestions_activity"));
        assertFalse(activityRow.isEnabled());
    }

    /**
     * The consents dialog shows the consents given so far and sends the ones checked.
     */
    @Test
    public void consentsDialogSendsConsents() throws InterruptedException {
        server.seed("/api.dorrera.example/consents", "{\"consents\":[{\"name\":\"terms\"},{\"name\":\"privacy\"}]}");
        SettingsFragment settings = startSettings();
        settings.requireView().findViewById(R.id.settings_consents).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((ConsentsDialog) settings.getChildFragmentManager()
                .findFragmentByTag(ConsentsDialog.class.getSimpleName())).requireDialog();
        idleUntil(() -> dialog.getListView().isItemChecked(1));
        assertTrue(dialog.getListView().isItemChecked(0));

        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !server.posted("/api.dorrera.example/consents").isEmpty());
        assertEquals("{\"consents\":[{\"name\":\"terms\"},{\"name\":\"privacy\"},{\"name\":\"newsletter_product\"}]}",
                server.posted("/api.dorrera.example/consents").get(0));
    }

    /**
     * The information dialog's privacy, terms, translate and beta rows open their links.
     */
    @Test
    public void informationRowsOpenTheirLinks() throws InterruptedException {
        SettingsFragment settings = startSettings();
        settings.requireView().findViewById(R.id.settings_information).performClick();
        idle();
        InfoDialog info = shown(InfoDialog.class);

        assertOpens(info, R.id.info_privacy_policy, FeedbackUtils.privacyPolicyIntent);
        assertOpens(info, R.id.info_terms_conditions, FeedbackUtils.termsIntent);
        assertOpens(info, R.id.info_translate, InfoDialog.translateIntent);
        assertOpens(info, R.id.info_beta_tester, InfoDialog.betaTesterIntent);
    }

    /**
     * The auto-connect promotion opens its link. "Wipe maps" returns without doing
     * anything.
     */
    @Test
    public void autoconnectOpensItsLinkAndWipeMapsDoesNothing() throws InterruptedException {
        SettingsFragment settings = startSettings();
        settings.requireView().findViewById(R.id.settings_autoconnect_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(FeedbackUtils.getAutoconnectUrl(), started.getDataString());

        settings.requireView().findViewById(R.id.settings_wipe_maps_data).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, host.getChildFragmentManager().getFragments().size());
    }

    private void assertOpens(InfoDialog info, int row, Intent intent) {
        info.requireView().findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(intent.getAction(), started.getAction());
        assertEquals(intent.getDataString(), started.getDataString());
    }

    private SettingsFragment startSettings() throws InterruptedException {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow();
        NavController navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_main);
        graph.setStartDestination(R.id.settingsFragment);
        navController.setGraph(graph);
        idle();
        SettingsFragment settings = shown(SettingsFragment.class);
        TextView username = settings.requireView().findViewById(R.id.settings_username);
        idleUntil(() -> username.getText().length() > 0);
        return settings;
    }

    private EditAccountDialog openEditAccount(SettingsFragment settings) throws InterruptedException {
        settings.requireView().findViewById(R.id.settings_edit_account).performClick();
        idle();
        return shown(EditAccountDialog.class);
    }

    /**
     * The fragment of that class the navigation host shows, after its profile has loaded.
     */
    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        idle();
        FragmentManager manager = host.getChildFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown: " + fragments);
    }

    private static UserPublic publicProfile() {
        return Paths.INSTANCE.getUserPublic(UID).get().getResult().toObject(UserPublic.class);
    }

    private static void idle() throws InterruptedException {
        idleUntil(() -> false, 2);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 200);
    }

    /**
     * Firestore listeners and the server's answers reach the main looper: runs it until done.
     */
    private static void idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
