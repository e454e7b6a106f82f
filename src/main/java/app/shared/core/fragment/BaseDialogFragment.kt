package app.shared.core.fragment

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * A dialog made from its layout.
 */
abstract class BaseDialogFragment(@LayoutRes layoutRes: Int) : DialogFragment(layoutRes) {

    /**
     * Drops the views that a dialog keeps by id; the dialogs call it when their view is destroyed.
     */
    open fun clearViewCache() {
    }
}
