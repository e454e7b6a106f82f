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

			// The first frame outside this tree, Timber and the logging facade (logging.Logger,
			// logging.core.Logs) is the logging call site; a stack without one keeps a null tag.
			int i = 0;
			while (i < stackTraceElements.length && isLoggingFrame(stackTraceElements[i].getClassName())) i++;
			if (i < stackTraceElements.length) {
				tag = stackTraceElements[i].getClassName();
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

	private static boolean isLoggingFrame(String className) {
		return className.equals(AppLogTree.class.getName()) || className.startsWith("timber.log.")
				|| className.startsWith("logging.");
	}

	@Override
	protected boolean isLoggable(int priority) {
		// verbose, debug and info priorities are excluded
		return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO;
	}
}
