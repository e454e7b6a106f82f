package app.main.core

/**
 * The build's flavour. This build is the free one: maps are got, not bought.
 */
object Flavor {
    @JvmField
    val free = true
}
