package me.dorrera.androidApp.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import me.dorrera.androidApp.models.api.responses.MissionFromUser;

/**
 * The arguments of the mission dialog (xml/nav_main): the mission, under "mission".
 */
public final class MissionDialogArgs implements NavArgs {
    public final MissionFromUser place;

    public MissionDialogArgs(MissionFromUser place) {
        this.place = place;
    }

    public static MissionDialogArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(MissionDialogArgs.class.getClassLoader());
        MissionFromUser place = bundle.getParcelable("mission");
        if (place == null) {
            throw new IllegalArgumentException("Argument \"mission\" is missing");
        }
        return new MissionDialogArgs(place);
    }
}
