/*
 * Models the reply to a reaction request. The base PostReaction carries a suggestion's id, view,
 * like and dislike counts and a last_reaction value; Add also carries the Reaction itself, and
 * Delete carries the id of a reaction. Every constructor rejects null object arguments, and no
 * field can change after construction.
 */
package me.dorrera.androidApp.models.api.responses;

import kotlin.jvm.internal.Intrinsics;

/**
 * Not final, so Add and Delete can extend it; its public constructor also lets it be built on its
 * own.
 */
public class PostReaction {
    /**
     * Private, so subclasses reach it only through getSuggestion.
     */
    private final PostReaction.SuggestionFields suggestion;

    public PostReaction(PostReaction.SuggestionFields suggestion) {
        Intrinsics.checkNotNullParameter(suggestion, "suggestion");

        this.suggestion = suggestion;
    }

    public final PostReaction.SuggestionFields getSuggestion() {
        return this.suggestion;
    }

    public static final class SuggestionFields {
        private final String id;
        private final int view;
        private final int like;
        private final int dislike;
        private final long last_reaction;

        /**
         * Only id is checked; view, like and dislike are plain ints with no range check, so
         * negative counts are accepted.
         */
        public SuggestionFields(String id, int view, int like, int dislike, long last_reaction) {
            Intrinsics.checkNotNullParameter(id, "id");
            this.id = id;
            this.view = view;
            this.like = like;
            this.dislike = dislike;
            this.last_reaction = last_reaction;
        }

        public final int getDislike() {
            return this.dislike;
        }

        public final String getId() {
            return this.id;
        }

        public final long getLast_reaction() {
            return this.last_reaction;
        }

        public final int getLike() {
            return this.like;
        }

        public final int getView() {
            return this.view;
        }

        public String toString() {
            // Only id is quoted; the numbers print bare, for example Suggestion(id='s1', view=3,
            // like=1, dislike=0, last_reaction=0).
            StringBuilder builder = new StringBuilder("Suggestion(id='");
            builder.append(this.id);
            builder.append("', ");
            builder.append("view=");
            builder.append(this.view);
            builder.append(", ");
            builder.append("like=");
            builder.append(this.like);
            builder.append(", ");
            builder.append("dislike=");
            builder.append(this.dislike);
            builder.append(", ");
            builder.append("last_reaction=");
            builder.append(this.last_reaction);
            builder.append(")");
            return builder.toString();
        }

    }

    public static final class Delete extends PostReaction {
        private final String reaction_id;

        public Delete(String reaction_id, SuggestionFields suggestion) {
            // super runs first, so a null suggestion is reported by the base constructor before
            // reaction_id is checked.
            super(suggestion);
            Intrinsics.checkNotNullParameter(reaction_id, "reaction_id");
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            this.reaction_id = reaction_id;
        }

        public final String getReaction_id() {
            return this.reaction_id;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("Delete(reaction_id='");
            builder.append(this.reaction_id);
            builder.append("', ");
            builder.append("suggestion=");
            // The field is private to the base class, so the subclass reads it through
            // getSuggestion.
            PostReaction.SuggestionFields suggestion = this.getSuggestion();
            builder.append(suggestion);
            builder.append(')');
            return builder.toString();
        }
    }

    public static final class Add extends PostReaction {
        private final Reaction reaction;

        public Add(Reaction reaction, PostReaction.SuggestionFields suggestion) {
            // As in Delete, the base constructor checks suggestion before reaction is checked
            // here, so a null suggestion is the one reported when both are null.
            super(suggestion);
            Intrinsics.checkNotNullParameter(reaction, "reaction");
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");
            this.reaction = reaction;
        }

        public final Reaction getReaction() {
            return this.reaction;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("Add(reaction=");
            builder.append(this.reaction);
            builder.append(", ");
            builder.append("suggestion=");
            // Uses getSuggestion because the base field is private; the nested SuggestionFields
            // prints with its own Suggestion(...) label.
            PostReaction.SuggestionFields suggestion = this.getSuggestion();
            builder.append(suggestion);
            builder.append(')');
            return builder.toString();
        }
    }
}
