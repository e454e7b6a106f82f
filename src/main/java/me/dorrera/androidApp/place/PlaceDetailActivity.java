/*
 * Hosts a single place-detail fragment. The place comes from the lazily read args and is wrapped
 * in PlaceDetailFragment.Args with false as its second value. It is then handed to a newly created
 * fragment under the "args" key, and that fragment replaces the container's content.
 */
package me.dorrera.androidApp.place;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.main.core.common.ArgsInitializer;
import app.main.core.places.PlaceDetailFragment;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.api.responses.Place;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PlaceDetailActivity extends AppCompatActivity {
    
    public final Lazy args$delegate;

    public PlaceDetailActivity() {
        super(R.layout.activity_place_detail);
        // Lazy, so the place is read only when onCreate first asks for it.
        this.args$delegate = LazyKt.lazy(new ArgsInitializer(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            PlaceDetailFragment.Args args = new PlaceDetailFragment.Args((Place) this.args$delegate.getValue(), false);
            // Reflective creation can throw checked exceptions, and the catch below rethrows any
            // throwable unchanged.
            PlaceDetailFragment fragment = (PlaceDetailFragment) PlaceDetailFragment.class.newInstance();
            Bundle arguments = new Bundle();
            arguments.putParcelable("args", args);
            fragment.setArguments(arguments);
            PlaceDetailFragment placeDetailFragment = fragment;
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            // onCreate does not check savedInstanceState. After the activity is recreated, a fresh
            // fragment replaces the one the manager restored.
            beginTransaction.replace(R.id.place_detail_container, placeDetailFragment);
            beginTransaction.commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the reflective instantiation without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
