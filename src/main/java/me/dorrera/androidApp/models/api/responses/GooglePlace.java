/*
 * Models a place lookup result as a three-level tree: a GooglePlace holds candidates, each
 * Candidate holds photos, and each Photo holds one photo_reference string. Every constructor
 * rejects a null argument, so no list or reference field in a built tree is null, though any list
 * may be empty. Each level's toString nests the level below it.
 */
package me.dorrera.androidApp.models.api.responses;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GooglePlace {
    private final List<Candidate> candidates;

    public GooglePlace(List<Candidate> candidates) {
        // Only the list itself is checked; its elements are stored as given.
        Intrinsics.checkNotNullParameter(candidates, "candidates");
        this.candidates = candidates;
    }

    public final List<Candidate> getCandidates() {
        return this.candidates;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("GooglePlace(candidates=");
        builder.append(this.candidates);
        builder.append(")");
        return builder.toString();
    }

    public static final class Candidate {
        private final List<Photo> photos;

        /**
         * Each candidate's photos list is checked with checkNotNullParameter before it is stored, so it must not
         * be null.
         */
        public Candidate(List<Photo> photos) {
            Intrinsics.checkNotNullParameter(photos, "photos");
            this.photos = photos;
        }

        public final List<Photo> getPhotos() {
            return this.photos;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("Candidate(photos=");
            builder.append(this.photos);
            builder.append(")");
            return builder.toString();
        }

        public static final class Photo {
            private final String photo_reference;

            /**
             * photo_reference must be non-null; an empty string passes the check.
             */
            public Photo(String photo_reference) {
                Intrinsics.checkNotNullParameter(photo_reference, "photo_reference");
                this.photo_reference = photo_reference;
            }

            public final String getPhoto_reference() {
                return this.photo_reference;
            }

            public String toString() {
                // The reference is wrapped in single quotes, for example
                // Photo(photo_reference='abc').
                StringBuilder builder = new StringBuilder("Photo(photo_reference='");
                builder.append(this.photo_reference);
                builder.append("')");
                return builder.toString();
            }
        }
    }
}
