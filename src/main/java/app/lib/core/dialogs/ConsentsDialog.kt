package app.lib.core.dialogs

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import app.common.core.extensions.RetrofitCallback
import app.core.common.api.ServiceLocator

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.api.Consent
import me.dorrera.androidApp.models.api.requests.ConsentRequestBody

import retrofit2.Call

/**
 * The user's consents, one check box each: the ones given so far come checked once the server
 * has told them, and saving sends the checked ones.
 */
class ConsentsDialog : DialogFragment() {

    private val consents = Consent.values()

    private val checked = BooleanArray(consents.size)

    private var call: Call<ConsentRequestBody>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.manage_consents_primary)
            .setMultiChoiceItems(R.array.consents, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.consents_save) { _, _ ->
                val given = consents.filterIndexed { index, _ -> checked[index] }
                ServiceLocator.api.setConsents(ConsentRequestBody(given)).enqueue(RetrofitCallback {})
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        call = ServiceLocator.api.getConsents().also {
            it.enqueue(RetrofitCallback { body ->
                Consent.fromStringList(body?.consents.orEmpty().map { entry -> entry.name }).forEach { consent ->
                    checked[consent.ordinal] = true
                    dialog.listView?.setItemChecked(consent.ordinal, true)
                }
            })
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }
}
