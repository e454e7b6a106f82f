package app.main.core.common

import android.app.Activity
import android.os.Parcelable

/**
 * The "args" extra an activity was started with. Fails if it has none.
 */
class ArgsInitializer(private val activity: Activity) : () -> Parcelable {

    override fun invoke(): Parcelable = activity.intent.getParcelableExtra("args")
        ?: throw IllegalArgumentException("${activity.javaClass.simpleName} needs an \"args\" extra")
}
