/*
 * Builds the settings screen and keeps it in step with the session's user data. When the view is
 * created, it binds each row's texts and listeners, then registers LiveData observers that refresh
 * the notification switches and the account card. Switch flips reach onCheckedChanged, which
 * either writes a notification choice to the user's private Firestore document with a merge or
 * changes the night mode. Taps reach onClick, which navigates, opens a URL or shows a dialog. The
 * fragment is the one listener for every row, so the handlers tell sources apart by switch
 * instance or by view id.
 */
package me.dorrera.androidApp.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.button.MaterialButton
import app.common.core.session.AppSession
import app.lib.core.dialogs.ConsentsDialog
import app.shared.core.base.BaseFragment
import app.shared.core.extensions.ResourceUtils
import app.shared.core.util.FeedbackUtils
import com.google.firebase.firestore.SetOptions
import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.components.RowItem
import me.dorrera.androidApp.models.firestore.Paths
import me.dorrera.androidApp.models.firestore.UserPrivate
import java.util.Collections
import java.util.Locale

class SettingsFragment : BaseFragment(R.layout.fragment_settings), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read through value only in the public-user observer, to load the profile photo.
     */
    private val glideLazy = ResourceUtils.lazyGlide(this)

    companion object {
        // A notification whose key is missing from the map gets a disabled row (the row and every
        // child) with the switch off. The switch listener is detached while isChecked is set here,
        // so onCheckedChanged does not fire for this update.
        fun updateNotificationRow(fragment: SettingsFragment, item: RowItem, notifications: Map<String, Boolean>, notif: UserPrivate.Settings.Notification) {
            val visible = notifications.containsKey(notif.key)
            item.isEnabled = visible
            (0 until item.childCount).forEach { item.getChildAt(it).isEnabled = visible }
            item.switch.setOnCheckedChangeListener(null)
            item.switch.isChecked = notifications[notif.key] ?: false
            item.switch.setOnCheckedChangeListener(fragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().requireViewById<ConstraintLayout>(R.id.settings_account_layout).background = ResourceUtils.roundedBackground(view.context, R.color.blue_light, 16)
        requireView().requireViewById<ConstraintLayout>(R.id.settings_autoconnect_layout).background = ResourceUtils.outlinedBackground(view.context, R.color.color_primary, 8, 1, R.color.gray_light)

        requireView().requireViewById<MaterialButton>(R.id.settings_autoconnect_button).setOnClickListener(this)

        requireView().requireViewById<ImageView>(R.id.settings_edit_account).setOnClickListener(this)

        // This row still gets the click listener, but the branch for its id in onClick returns
        // without doing anything.
        bindClickRow(requireView().requireViewById(R.id.settings_wipe_maps_data), R.string.wipe_maps_primary, R.string.wipe_maps_secondary)

        // The listener attached here stays in place. updateNotificationRow detaches it only around
        // its own updates, so flips the user makes still reach onCheckedChanged.
        bindSwitchRow(requireView().requireViewById(R.id.settings_notification_suggestions_activity), R.string.suggestions_activity_primary, R.string.suggestions_activity_secondary)
        bindSwitchRow(requireView().requireViewById(R.id.settings_notification_add_suggestion), R.string.add_suggestion_hints_primary, R.string.add_suggestion_hints_secondary)
        bindSwitchRow(requireView().requireViewById(R.id.settings_notification_pending_reactions), R.string.suggestions_feedback_primary, R.string.suggestions_feedback_secondary)

        // No secondary text is given, so the default of 0 leaves this row's secondaryTV untouched.
        bindSwitchRow(requireView().requireViewById(R.id.settings_dark_mode), R.string.dark_mode)

        bindClickRow(requireView().requireViewById(R.id.settings_consents), R.string.manage_consents_primary, R.string.manage_consents_secondary)
        bindClickRow(requireView().requireViewById(R.id.settings_information), R.string.information_primary, R.string.information_secondary)

        // This runs after bindSwitchRow attached the listener, so if it changes the checked state,
        // onCheckedChanged fires and calls setDefaultNightMode with the matching mode.
        requireView().requireViewById<RowItem>(R.id.settings_dark_mode).switch.isChecked = FeedbackUtils.isDarkModeEnabled(view.context)

        // A null private user or null settings gives an empty map, which disables all three
        // notification rows and turns their switches off.
        AppSession.userPrivate.observe(viewLifecycleOwner, Observer { up ->
            val notifications: Map<String, Boolean> = up?.settings?.notifications ?: emptyMap()
            SettingsFragment.updateNotificationRow(this@SettingsFragment, requireView().requireViewById(R.id.settings_notification_suggestions_activity), notifications, UserPrivate.Settings.Notification.SUGGESTIONS_ACTIVITY)
            SettingsFragment.updateNotificationRow(this@SettingsFragment, requireView().requireViewById(R.id.settings_notification_add_suggestion), notifications, UserPrivate.Settings.Notification.ADD_SUGGESTION)
            SettingsFragment.updateNotificationRow(this@SettingsFragment, requireView().requireViewById(R.id.settings_notification_pending_reactions), notifications, UserPrivate.Settings.Notification.PENDING_REACTIONS)
        })

        // A null public user hides the account card; otherwise the photo, name and country are
        // filled in and the card is shown.
        AppSession.userPublic.observe(viewLifecycleOwner, Observer { up ->
            if (up != null) {
                requireView().requireViewById<Photo>(R.id.settings_photo).loadProfilePicture(glideLazy.value, up.documentId, up.display_name)

                requireView().requireViewById<TextView>(R.id.settings_username).text = up.display_name

                // The stored value is treated as a region code, so a value of "FR" becomes its
                // country name in the default locale. A null country falls back to the
                // select-your-country prompt.
                requireView().requireViewById<TextView>(R.id.settings_country).text = up.country
                        ?.let { Locale("", it) }
                        ?.displayCountry
                        ?: getString(R.string.select_your_country)

                requireView().requireViewById<ConstraintLayout>(R.id.settings_account_layout).visibility = View.VISIBLE
            } else
                requireView().requireViewById<ConstraintLayout>(R.id.settings_account_layout).visibility = View.GONE
        })
    }

    /**
     * Does nothing while no private user is loaded. Otherwise it builds a new notifications map,
     * for example {a=true} with key b set to false becomes {a=true, b=false}, and writes the whole
     * copied object with SetOptions.merge(). An empty map becomes an immutable single-entry map
     * instead of a copy.
     */
    private fun setNotificationEnabled(notif: UserPrivate.Settings.Notification, value: Boolean) {
        AppSession.userPrivate.value?.let { up ->
            val notifications = up.settings.notifications
                    .let {
                        if (it.isEmpty())
                            Collections.singletonMap(notif.key, value)
                        else
                            it
                                    .toMutableMap()
                                    .apply {
                                        put(notif.key, value)
                                    }
                    }

            // This shadows the lambda's up, so documentId below comes from the copy, which keeps
            // the same value.
            val up = up.copy(
                    settings = up.settings.copy(
                            notifications = notifications
                    )
            )

            Paths.INSTANCE.getUserPrivate(up.documentId)
                    .set(up, SetOptions.merge())
        }
    }

    /**
     * A secondary value of 0 means no secondary text, since 0 is never a valid resource id.
     */
    private fun bindSwitchRow(item: RowItem, @StringRes primary: Int, @StringRes secondary: Int = 0) {
        item.primaryTV.setText(primary)

        if (secondary != 0)
            item.secondaryTV.setText(secondary)

        item.switch.setOnCheckedChangeListener(this)
    }

    /**
     * Same text rule as bindSwitchRow, but the whole row gets the click listener instead of a
     * switch.
     */
    private fun bindClickRow(item: RowItem, @StringRes primary: Int, @StringRes secondary: Int = 0) {
        item.primaryTV.setText(primary)

        if (secondary != 0)
            item.secondaryTV.setText(secondary)

        item.setOnClickListener(this)
    }

    /**
     * Each branch looks up a switch by id and compares it with the button by equality. A null
     * button, or any other button, matches nothing and is ignored.
     */
    override fun onCheckedChanged(button: CompoundButton?, value: Boolean) {
        when (button) {
            requireView().requireViewById<RowItem>(R.id.settings_notification_suggestions_activity).switch -> setNotificationEnabled(UserPrivate.Settings.Notification.SUGGESTIONS_ACTIVITY, value)
            requireView().requireViewById<RowItem>(R.id.settings_notification_add_suggestion).switch -> setNotificationEnabled(UserPrivate.Settings.Notification.ADD_SUGGESTION, value)
            requireView().requireViewById<RowItem>(R.id.settings_notification_pending_reactions).switch -> setNotificationEnabled(UserPrivate.Settings.Notification.PENDING_REACTIONS, value)
            // setDefaultNightMode is app-wide in AppCompat, so it applies to the app's activities
            // and not just this screen.
            requireView().requireViewById<RowItem>(R.id.settings_dark_mode).switch -> AppCompatDelegate.setDefaultNightMode(if (value) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.settings_edit_account -> NavHostFragment.findNavController(this).navigate(R.id.action_settingsFragment_to_editAccountDialog, Bundle())

            R.id.settings_autoconnect_button -> openUrl(FeedbackUtils.getAutoconnectUrl())

            R.id.settings_wipe_maps_data -> return

            // newInstance creates the dialog reflectively, so ConsentsDialog needs an accessible
            // no-argument constructor. It is tagged with its simple class name in the child
            // fragment manager.
            R.id.settings_consents -> ConsentsDialog::class.java.newInstance().show(childFragmentManager, ConsentsDialog::class.java.simpleName)

            R.id.settings_information -> NavHostFragment.findNavController(this).navigate(R.id.action_settingsFragment_to_infoDialog, Bundle())
        }
    }

    /**
     * Adds nothing to the superclass. The observers registered with viewLifecycleOwner are removed
     * by LiveData when the view's lifecycle is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
