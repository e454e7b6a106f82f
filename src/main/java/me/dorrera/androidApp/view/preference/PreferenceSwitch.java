/*
 * Checkbox preference that reuses the app's plain row layout and puts the compat switch layout in
 * the widget slot. It looks like a switch while keeping CheckBoxPreference's checked-state storage
 * and toggling. All three constructors end in init, and onBindView only defers to the superclass.
 */
package me.dorrera.androidApp.view.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import me.dorrera.androidApp.R;

public class PreferenceSwitch extends CheckBoxPreference
{
	public PreferenceSwitch(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public PreferenceSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public PreferenceSwitch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		setLayoutResource(R.layout.preference);
		setWidgetLayoutResource(R.layout.preference_switch_compat);
	}

	@Override public void onBindView(View view)
	{
		super.onBindView(view);
	}
}
