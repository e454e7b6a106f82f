package app.common.core.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration

import kotlin.properties.Delegates

import me.dorrera.androidApp.models.firestore.Paths
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.models.firestore.UserPrivate
import me.dorrera.androidApp.models.firestore.UserPublic

import timber.log.Timber

/**
 * The signed-in user and their Firestore documents (user/{uid} and its private and public
 * documents), followed while observed.
 */
object AppSession {

    /**
     * Changes only when the signed-in uid changes, so observers don't run again for the same user.
     */
    val firebaseUser: LiveData<FirebaseUser?> = object : LiveData<FirebaseUser?>(), FirebaseAuth.AuthStateListener {
        private var known = false

        override fun onActive() {
            FirebaseAuth.getInstance().addAuthStateListener(this)
        }

        override fun onInactive() {
            FirebaseAuth.getInstance().removeAuthStateListener(this)
        }

        override fun onAuthStateChanged(auth: FirebaseAuth) {
            val user = auth.currentUser
            if (!known || user?.uid != value?.uid) {
                known = true
                value = user
            }
        }
    }

    val user: LiveData<User?> = documentOfUser { Paths.INSTANCE.getUser(it) }

    val userPrivate: LiveData<UserPrivate?> = documentOfUser { Paths.INSTANCE.getUserPrivate(it) }

    val userPublic: LiveData<UserPublic?> = documentOfUser { Paths.INSTANCE.getUserPublic(it) }

    /**
     * The greeting the home screen's location line shows once; after it the default one again.
     */
    val greeting = MutableLiveData<String?>(null)

    var defaultGreeting: String? = null

    /**
     * The device's push token; a new one is added to the signed-in user's private document.
     */
    var token: String? by Delegates.observable(null) { _, _, newToken ->
        if (newToken != null) registerToken(newToken)
    }

    private fun registerToken(token: String) {
        val uid = FirebaseAuth.getInstance().uid ?: return
        val reference = Paths.INSTANCE.getUserPrivate(uid)
        reference.get().addOnSuccessListener { snapshot ->
            val tokens = (snapshot.toObject(UserPrivate::class.java) ?: UserPrivate()).newTokensIfAdded(token)
            if (tokens != null) reference.update("fcm_registration_tokens", tokens)
        }
    }

    private inline fun <reified T> documentOfUser(crossinline reference: (String) -> DocumentReference): LiveData<T?> =
        Transformations.switchMap(firebaseUser) { firebaseUser ->
            if (firebaseUser == null) MutableLiveData<T?>(null)
            else DocumentLiveData(reference(firebaseUser.uid), T::class.java)
        }

    private class DocumentLiveData<T>(
        private val reference: DocumentReference,
        private val type: Class<T>
    ) : LiveData<T?>() {
        private var registration: ListenerRegistration? = null

        override fun onActive() {
            registration = reference.addSnapshotListener { snapshot, error ->
                if (error != null) Timber.e(error)
                else postValue(snapshot?.toObject(type))
            }
        }

        override fun onInactive() {
            registration?.remove()
            registration = null
        }
    }
}
