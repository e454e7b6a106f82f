/*
 * Consent kinds, with a case-insensitive conversion from strings.
 */
package me.dorrera.androidApp.models.api

import java.util.Locale

enum class Consent {
    TERMS, PRIVACY, NEWSLETTER_COMMERCIAL, NEWSLETTER_PRODUCT, EMAIL_NOTIFICATIONS;

    companion object {
        @JvmStatic
        fun fromStringList(consents: List<String>): List<Consent> =
            consents.mapNotNull {
                // valueOf throws for unknown names, so "terms" becomes TERMS while "foo" is
                // dropped.
                try {
                    Consent.valueOf(it.toUpperCase(Locale.ROOT))
                } catch (exception: Exception) {
                    null
                }
            }
    }
}
