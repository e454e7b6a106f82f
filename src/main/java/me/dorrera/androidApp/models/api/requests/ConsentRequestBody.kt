/*
 * Builds a request body whose entries carry each consent's lowercase name, so NEWSLETTER_PRODUCT
 * becomes "newsletter_product".
 */
package me.dorrera.androidApp.models.api.requests

import java.util.Locale

import me.dorrera.androidApp.models.api.Consent

class ConsentRequestBody(consentsList: List<Consent>) {
    val consents: List<Entry> = consentsList.map { Entry(it.name.toLowerCase(Locale.ROOT)) }

    override fun toString(): String = "ConsentRequestBody(consents=$consents)"

    class Entry(val name: String) {
        override fun toString(): String = "Entry(name='$name')"
    }
}
