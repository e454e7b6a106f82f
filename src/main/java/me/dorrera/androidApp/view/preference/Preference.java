/*
 * Subclass of the framework Preference whose three constructors all route to init, which swaps in
 * the app's own row layout, R.layout.preference. onBindView adds nothing beyond the framework
 * binding, so rows look custom but behave like a plain preference.
 */
package me.dorrera.androidApp.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import me.dorrera.androidApp.R;

public class Preference extends android.preference.Preference
{
	public Preference(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public Preference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public Preference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		setLayoutResource(R.layout.preference);
	}

	@Override public void onBindView(View view)
	{
		super.onBindView(view);
	}
}
