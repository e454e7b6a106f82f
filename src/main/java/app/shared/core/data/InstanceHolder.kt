package app.shared.core.data

/**
 * Holds the instance of a store that a screen has open, if any.
 */
class InstanceHolder<T : Any> {

    @Volatile
    var instance: T? = null

    /**
     * Runs the block with the instance, when there is one.
     */
    fun runIfInitialized(block: (T) -> Unit) {
        instance?.let(block)
    }
}
