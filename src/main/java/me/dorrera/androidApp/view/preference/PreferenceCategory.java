/*
 * Framework preference category drawn with the app's category layout and an optional divider. init
 * reads the showDivider styled attribute once at construction and keeps it in a field. onBindView
 * then hides the divider view each time the row is bound, so the flag acts as a fixed per-instance
 * setting.
 */
package me.dorrera.androidApp.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import me.dorrera.androidApp.R;

public class PreferenceCategory extends android.preference.PreferenceCategory
{
	private boolean showDivider;

	public PreferenceCategory(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public PreferenceCategory(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		setLayoutResource(R.layout.preference_category);

		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceCategory, defStyle, 0);
		// The divider shows unless the attribute is set to false.
		// The array is recycled right after reading.
		showDivider = array.getBoolean(R.styleable.PreferenceCategory_showDivider, true);
		array.recycle();
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		if (!showDivider)
		{
			// This relies on R.layout.preference_category holding a view with id
			// preference_divider.
			View divider = view.findViewById(R.id.preference_divider);
			divider.setVisibility(View.GONE);
		}
	}
}
