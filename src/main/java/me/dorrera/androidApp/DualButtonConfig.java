package me.dorrera.androidApp;

import android.view.View;

/**
 * Button set of a dialog step whose two buttons call onPrimaryClick and onSecondaryClick.
 */
abstract class DualButtonConfig extends ConnectDialogActivity.ButtonConfig
{
    abstract void onPrimaryClick();

    abstract void onSecondaryClick();

    @Override
    public View.OnClickListener getPositiveListener()
    {
        return new PrimaryButtonClickListener(this);
    }

    @Override
    public View.OnClickListener getNegativeListener()
    {
        return new SecondaryButtonClickListener(this);
    }
}
