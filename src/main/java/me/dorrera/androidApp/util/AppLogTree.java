package me.dorrera.androidApp.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import timber.log.Timber;

public final class AppLogTree extends Timber.Tree {
	private static final Pattern anonymousSuffix = Pattern.compile("(\\$\\d+)+$");

	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		if (tag == null) {
			// derive the tag from the calling class, without anonymous class suffixes
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();

			// Index 4 is taken as the logging call site; shallower stacks keep a null tag.
			if (stackTraceElements.length > 4) {
				tag = stackTraceElements[4].getClassName();
				Matcher m = anonymousSuffix.matcher(tag);
				if (m.find()) {
					// e.g. a.b.Outer$1$2 becomes a.b.Outer, then Outer below.
					tag = m.replaceAll("");
				}
				tag = tag.substring(tag.lastIndexOf('.') + 1);
			}
		}

		FirebaseCrashlytics.getInstance().log(tag + ": " + message);

		if (t != null) FirebaseCrashlytics.getInstance().recordException(t);
	}

	@Override
	protected boolean isLoggable(int priority) {
		// verbose, debug and info priorities are excluded
		return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO;
	}
}
