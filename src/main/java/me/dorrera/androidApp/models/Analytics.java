/*
 * Wraps Firebase Analytics in one singleton whose logEvent fills a fresh Bundle through a caller
 * lambda, writes the event to Timber at debug level and then sends it to a FirebaseAnalytics
 * instance fetched once when the class loads. The nested Event hierarchy holds one singleton per
 * event: each group's private constructor prepends its prefix to the short name, and the group's
 * typed log overloads fill parameters and pass through Event.log to Analytics.INSTANCE.logEvent.
 * logOnce gates an event on a stored preference key, so the first call's parameters are the ones
 * sent. Loading this class needs the default FirebaseApp to be initialized already.
 */
package me.dorrera.androidApp.models;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.core.common.helpers.AppPreferences;
import app.core.common.ui.addsuggestion.AddSuggestionResult;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.dorrera.androidApp.models.api.requests.SuggestionRequestBody;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.firestore.User;

import timber.log.Timber;

public final class Analytics {
    /**
     * Single shared instance; the private constructor keeps callers from creating others.
     */
    public static final Analytics INSTANCE = new Analytics();
    /**
     * Set in the static block when the class first loads; FirebaseApp.getInstance() throws
     * IllegalStateException if the default app is not initialized yet, so nothing may touch
     * Analytics before Firebase starts.
     */
    private static final FirebaseAnalytics instance;

    static {
        // The shared FirebaseAnalytics instance of the default Firebase app
        instance = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
    }

    private Analytics() {}

    /**
     * The block runs before the debug line is built, so the Timber message shows the filled
     * parameters; for name "login" the message starts with "logEvent[login]: " followed by the
     * Bundle's text form.
     */
    public final void logEvent(String name, Function1<? super Bundle, Unit> block) {
        Bundle builder = new Bundle();
        block.invoke(builder);
        Bundle params = builder;
        String message = "logEvent[" + name + "]: " + params;
        Timber.d(message);
        // Sent whether or not any Timber tree is planted, so debug logging never decides what
        // reaches Firebase.
        instance.logEvent(name, params);
    }

    /**
     * Sends "sign_up" only when signUp is true, then always "login", then
     * "onboarding_login_completed" with success 1, so a sign-up yields three events in that order
     * and a plain login yields two.
     */
    public final void logLoginSuccessful(String method, boolean signUp) {
        if (signUp) {
            logEvent("sign_up", builder -> {
                builder.putString("method", method);
                return Unit.INSTANCE;
            });
        }
        logEvent("login", builder -> {
            builder.putString("method", method);
            return Unit.INSTANCE;
        });
        // Hard-wired to true because this path only runs after a login has succeeded.
        Event.Onboarding.LoginCompleted.INSTANCE.log(method, true);
    }

    /**
     * Uses the fragment's runtime class simple name for both fields, so a fragment of class
     * HomeFragment is reported with "HomeFragment" as screen_class and screen_name.
     */
    public final void logScreenView(Fragment fragment) {
        String simpleName = fragment.getClass().getSimpleName();
        logEvent("screen_view", builder -> {
            builder.putString("screen_class", simpleName);
            builder.putString("screen_name", simpleName);
            return Unit.INSTANCE;
        });
    }

    /**
     * Base for every named event; the private constructor means only the classes nested here can
     * extend it, and each concrete subclass exists as one INSTANCE whose name is fixed at
     * construction.
     */
    public abstract static class Event {
        private static final long NAME_MIN_LENGTH = 1L;
        private static final long NAME_MAX_LENGTH = 40L;
        public static final Companion Companion = new Companion();
        private final String name;

        private Event(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }

        /**
         * Every typed overload in the subclasses builds its lambda and calls this, so all events
         * reach Firebase only through Analytics.logEvent under the composed name.
         */
        public final void log(Function1<? super Bundle, Unit> params) {
            Analytics.INSTANCE.logEvent(name, params);
        }

        // Logs the event only once per install, remembered through a preference key
        public final void logOnce(Context context, Function1<? super Bundle, Unit> params) {
            // The key is built from the full composed name, so FirstOpenHome uses
            // "analyticsEventSent.onboarding_first_open_home" and two different events never share
            // a key.
            String key = String.format("analyticsEventSent.%s", name);
            // Only the presence of the key is checked; the stored time is never read.
            if (!((AppPreferences) AppPreferences.Companion.getInstance(context)).contains(key)) {
                ((AppPreferences) AppPreferences.Companion.getInstance(context)).putLong(key, System.currentTimeMillis());
                // The key is written before the event is sent, so if sending fails the event is
                // still treated as done and later calls do not send it.
                log(params);
            }
        }

        /**
         * Events of the add-suggestion flow, each named "add_suggestion_flow_" plus a short
         * suffix.
         */
        public abstract static class AddSuggestionFlow extends Event {
            private static final String PREFIX = "add_suggestion_flow_";
            public static final Event.AddSuggestionFlow.Companion Companion = new Event.AddSuggestionFlow.Companion();

            private AddSuggestionFlow(String name) {
                // With the 20-character prefix, "duplicated_liked" gives a 36-character name, the
                // longest in this hierarchy and under the 40 of NAME_MAX_LENGTH.
                super(PREFIX + name);
            }

            public static final class Request extends Event.AddSuggestionFlow {
                public static final Event.AddSuggestionFlow.Request INSTANCE = new Event.AddSuggestionFlow.Request();

                private Request() {
                    super("request");
                }

                /**
                 * Records the request's protection value, turned into text with String.valueOf,
                 * under item_category.
                 */
                public final void log(SuggestionRequestBody request) {
                    super.log(builder -> {
                        builder.putString("item_category", String.valueOf(request.getProtection()));
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class Response extends Event.AddSuggestionFlow {
                public static final Event.AddSuggestionFlow.Response INSTANCE = new Event.AddSuggestionFlow.Response();

                private Response() {
                    super("response");
                }

                /**
                 * An outcome equal to AddSuggestionResult.Error.INSTANCE gives success 0; any
                 * other outcome gives success 1, and a Duplicated one also adds its id, so
                 * Duplicated with id "abc" gives success 1 and item_id "abc".
                 */
                public final void log(AddSuggestionResult addSuggestionResult) {
                    super.log(builder -> {
                        if (addSuggestionResult.equals(AddSuggestionResult.Error.INSTANCE)) {
                            builder.putLong("success", 0L);
                        } else {
                            builder.putLong("success", 1L);
                            if (addSuggestionResult instanceof AddSuggestionResult.Duplicated) {
                                builder.putString("item_id", ((AddSuggestionResult.Duplicated) addSuggestionResult).id);
                            }
                        }
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class DuplicatedLiked extends Event.AddSuggestionFlow {
                public static final Event.AddSuggestionFlow.DuplicatedLiked INSTANCE = new Event.AddSuggestionFlow.DuplicatedLiked();

                private DuplicatedLiked() {
                    super("duplicated_liked");
                }

                /**
                 * Records the id of the existing suggestion the user liked instead of adding a
                 * duplicate.
                 */
                public final void log(AddSuggestionResult.Duplicated duplicated) {
                    super.log(builder -> {
                        builder.putString("item_id", duplicated.id);
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class Companion {
                private Companion() {}
            }
        }

        /**
         * The three map-purchase events share this group's log, which takes the item_id from the
         * map, so the subclasses only supply their suffix, such as "map_purchase_handler_click".
         */
        public abstract static class MapPurchase extends Event {
            private static final String PREFIX = "map_purchase_";
            public static final Event.MapPurchase.Companion Companion = new Event.MapPurchase.Companion();

            private MapPurchase(String name) {
                super(PREFIX + name);
            }

            public final void log(User.Services.Map map) {
                super.log(builder -> {
                    builder.putString("item_id", map.getId());
                    return Unit.INSTANCE;
                });
            }

            public static final class HandlerSeen extends Event.MapPurchase {
                public static final Event.MapPurchase.HandlerSeen INSTANCE = new Event.MapPurchase.HandlerSeen();

                private HandlerSeen() {
                    super("handler_seen");
                }
            }

            public static final class HandlerClick extends Event.MapPurchase {
                public static final Event.MapPurchase.HandlerClick INSTANCE = new Event.MapPurchase.HandlerClick();

                private HandlerClick() {
                    super("handler_click");
                }
            }

            public static final class BottomSheetClick extends Event.MapPurchase {
                public static final Event.MapPurchase.BottomSheetClick INSTANCE = new Event.MapPurchase.BottomSheetClick();

                private BottomSheetClick() {
                    super("bottom_sheet_click");
                }
            }

            public static final class Companion {
                private Companion() {}
            }
        }

        /**
         * Same pattern as MapPurchase, with names such as "map_search_geocoding" and item_id taken
         * from map.getId().
         */
        public abstract static class MapSearch extends Event {
            private static final String PREFIX = "map_search_";
            public static final Event.MapSearch.Companion Companion = new Event.MapSearch.Companion();

            private MapSearch(String name) {
                super(PREFIX + name);
            }

            public final void log(User.Services.Map map) {
                super.log(builder -> {
                    builder.putString("item_id", map.getId());
                    return Unit.INSTANCE;
                });
            }

            public static final class Geocoding extends Event.MapSearch {
                public static final Event.MapSearch.Geocoding INSTANCE = new Event.MapSearch.Geocoding();

                private Geocoding() {
                    super("geocoding");
                }
            }

            public static final class Owned extends Event.MapSearch {
                public static final Event.MapSearch.Owned INSTANCE = new Event.MapSearch.Owned();

                private Owned() {
                    super("owned");
                }
            }

            public static final class Recent extends Event.MapSearch {
                public static final Event.MapSearch.Recent INSTANCE = new Event.MapSearch.Recent();

                private Recent() {
                    super("recent");
                }
            }

            public static final class Companion {
                private Companion() {}
            }
        }

        /**
         * Reaction events named "reaction_" plus an add or delete suffix, for example
         * "reaction_add_like"; every one logs just the suggestion id as item_id.
         */
        public abstract static class SuggestionReaction extends Event {
            private static final String PREFIX = "reaction_";
            private static final String PREFIX_ADD = "add_";
            private static final String PREFIX_DELETE = "delete_";
            public static final Event.SuggestionReaction.Companion Companion = new Event.SuggestionReaction.Companion();

            private SuggestionReaction(String name) {
                super(PREFIX + name);
            }

            public final void log(String suggestionId) {
                super.log(builder -> {
                    builder.putString("item_id", suggestionId);
                    return Unit.INSTANCE;
                });
            }

            public static final class AddView extends Event.SuggestionReaction {
                public static final Event.SuggestionReaction.AddView INSTANCE = new Event.SuggestionReaction.AddView();

                private AddView() {
                    super("add_view");
                }
            }

            public static final class AddLike extends Event.SuggestionReaction {
                public static final Event.SuggestionReaction.AddLike INSTANCE = new Event.SuggestionReaction.AddLike();

                private AddLike() {
                    super("add_like");
                }
            }

            public static final class AddDislike extends Event.SuggestionReaction {
                public static final Event.SuggestionReaction.AddDislike INSTANCE = new Event.SuggestionReaction.AddDislike();

                private AddDislike() {
                    super("add_dislike");
                }
            }

            public static final class DeleteLike extends Event.SuggestionReaction {
                public static final Event.SuggestionReaction.DeleteLike INSTANCE = new Event.SuggestionReaction.DeleteLike();

                private DeleteLike() {
                    super("delete_like");
                }
            }

            public static final class DeleteDislike extends Event.SuggestionReaction {
                public static final Event.SuggestionReaction.DeleteDislike INSTANCE = new Event.SuggestionReaction.DeleteDislike();

                private DeleteDislike() {
                    super("delete_dislike");
                }
            }

            public static final class Companion {
                private Companion() {}

                /**
                 * Picks the singleton for the reaction type and logs it; a null type makes the
                 * enum switch throw NullPointerException, and any constant besides VIEW, LIKE and
                 * DISLIKE reaches the default and throws NoWhenBranchMatchedException. LIKE with
                 * id "s1" sends "reaction_add_like" with item_id "s1".
                 */
                public final void logAdd(Reaction.Type type, String suggestionId) {
                    Event.SuggestionReaction reaction;
                    switch (type) {
                        case VIEW:
                            reaction = AddView.INSTANCE;
                            break;
                        case LIKE:
                            reaction = AddLike.INSTANCE;
                            break;
                        case DISLIKE:
                            reaction = AddDislike.INSTANCE;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    reaction.log(suggestionId);
                }

                // Views cannot be deleted, so only likes and dislikes are logged
                public final void logDelete(Reaction.Type type, String suggestionId) {
                    // Unlike logAdd, a null type is skipped without error, and VIEW or any other
                    // constant returns through the default branch without logging.
                    if (type != null) {
                        Event.SuggestionReaction reaction;
                        switch (type) {
                            case LIKE:
                                reaction = DeleteLike.INSTANCE;
                                break;
                            case DISLIKE:
                                reaction = DeleteDislike.INSTANCE;
                                break;
                            default:
                                return;
                        }
                        reaction.log(suggestionId);
                    }
                }
            }
        }

        /**
         * Onboarding events named "onboarding_" plus a suffix; some log on every call and some go
         * through logOnce.
         */
        public abstract static class Onboarding extends Event {
            private static final String PREFIX = "onboarding_";
            public static final Event.Onboarding.Companion Companion = new Event.Onboarding.Companion();

            private Onboarding(String name) {
                super(PREFIX + name);
            }

            public static final class LoginButtonClick extends Event.Onboarding {
                public static final Event.Onboarding.LoginButtonClick INSTANCE = new Event.Onboarding.LoginButtonClick();

                private LoginButtonClick() {
                    super("login_button_click");
                }

                /**
                 * Records which login method the user chose when the button was clicked.
                 */
                public final void log(String method) {
                    super.log(builder -> {
                        builder.putString("method", method);
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class LoginCompleted extends Event.Onboarding {
                public static final Event.Onboarding.LoginCompleted INSTANCE = new Event.Onboarding.LoginCompleted();

                private LoginCompleted() {
                    super("login_completed");
                }

                /**
                 * The boolean is stored as a long, 1 for true and 0 for false, matching the
                 * success field of the other events.
                 */
                public final void log(String method, boolean success) {
                    super.log(builder -> {
                        builder.putString("method", method);
                        builder.putLong("success", success ? 1L : 0L);
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class LocationPermission extends Event.Onboarding {
                public static final Event.Onboarding.LocationPermission INSTANCE = new Event.Onboarding.LocationPermission();

                private LocationPermission() {
                    super("location_permission");
                }

                /**
                 * Goes through logOnce, whose key depends only on the event name, so only the
                 * first call's result is sent; a later call with a different success value is
                 * dropped.
                 */
                public final void log(Context context, boolean success) {
                    super.logOnce(context, builder -> {
                        builder.putLong("success", success ? 1L : 0L);
                        return Unit.INSTANCE;
                    });
                }
            }

            public static final class FirstOpenHome extends Event.Onboarding {
                public static final Event.Onboarding.FirstOpenHome INSTANCE = new Event.Onboarding.FirstOpenHome();

                private FirstOpenHome() {
                    super("first_open_home");
                }

                public final void log(Context context) {
                    // Sends the event with no parameters, once, keyed the same way as
                    // LocationPermission.
                    super.logOnce(context, builder -> Unit.INSTANCE);
                }
            }

            public static final class Companion {
                private Companion() {}
            }
        }

        public static final class Companion {
            private Companion() {}
        }
    }
}
