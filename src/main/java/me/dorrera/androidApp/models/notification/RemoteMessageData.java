/*
 * Models notification payloads that are tagged by an event string. Each subclass fixes its own
 * event name. ReactionAdd carries the reaction, suggestion and user ids together with the raw
 * reaction type. It turns that raw type into a Reaction.Type only when getTypeEnum is first
 * called, and then keeps the result.
 */
package me.dorrera.androidApp.models.notification;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import me.dorrera.androidApp.models.api.responses.Reaction;

public abstract class RemoteMessageData {
    private final String event;

    public final String getEvent() {
        return event;
    }

    /**
     * The event is set once by the subclass constructor and never changes.
     */
    private RemoteMessageData(String event) {
        this.event = event;
    }

    /**
     * Forwards to the private constructor; the marker argument is ignored.
     */
    public /* synthetic */ RemoteMessageData(String event, DefaultConstructorMarker marker) {
        this(event);
    }

    public static final class ReactionAdd extends RemoteMessageData {
        private final String reaction_id;
        private final String reaction_type;
        private final String suggestion_id;

        private final String user_id;

        private final Lazy typeEnumDelegate;

        /**
         * Sets all four fields to empty strings, so getTypeEnum would parse an empty reaction
         * type.
         */
        public ReactionAdd() {
            this("", "", "", "");
        }

        public ReactionAdd(String reaction_id, String reaction_type, String suggestion_id, String user_id) {
            // The event is always "reaction_add", whatever the arguments are.
            super("reaction_add", null);
            Intrinsics.checkNotNullParameter(reaction_id, "reaction_id");
            Intrinsics.checkNotNullParameter(reaction_type, "reaction_type");
            Intrinsics.checkNotNullParameter(suggestion_id, "suggestion_id");
            Intrinsics.checkNotNullParameter(user_id, "user_id");
            this.reaction_id = reaction_id;
            this.reaction_type = reaction_type;
            this.suggestion_id = suggestion_id;
            this.user_id = user_id;
            // Kotlin's lazy computes the value at most once, on the first getTypeEnum call, and
            // later calls reuse it. The default mode synchronizes that first computation across
            // threads.
            typeEnumDelegate = LazyKt.lazy(new Function0<Reaction.Type>() {
                @Override
                public Reaction.Type invoke() {
                    // This reads reaction_type through its getter. The field is already assigned
                    // when the lambda first runs.
                    return Reaction.Type.Companion.fromPrimitive(getReaction_type());
                }
            });
        }

        public final String getReaction_id() {
            return reaction_id;
        }

        public final String getReaction_type() {
            return reaction_type;
        }

        public final String getSuggestion_id() {
            return suggestion_id;
        }

        public final Reaction.Type getTypeEnum() {
            return (Reaction.Type) typeEnumDelegate.getValue();
        }

        public final String getUser_id() {
            return user_id;
        }
    }
}
