/*
 * Models a value tagged with its load state: Success and Loading each carry data of type T, while
 * Error is one shared instance whose data is null. Because the base constructor is private, only
 * these nested classes can extend Resource.
 */
package me.dorrera.androidApp.models;

import androidx.annotation.NonNull;

public abstract class Resource<T> {

    private final T data;

    private Resource(T data) {
        this.data = data;
    }

    public final T getData() {
        return data;
    }

    public static final class Success<T> extends Resource<T> {

        public Success(T data) {
            super(data);
        }

        @NonNull
        @Override
        public String toString() {
            return "Success(data=" + getData() + ')';
        }
    }

    public static final class Loading<T> extends Resource<T> {

        public Loading(T data) {
            super(data);
        }

        @NonNull
        @Override
        public String toString() {
            return "Loading(data=" + getData() + ')';
        }
    }

    public static final class Error extends Resource {

        /**
         * Error extends the raw Resource type, so this single instance can be used wherever a
         * Resource of any T is expected; getData on it returns null.
         */
        public static final Error INSTANCE = new Error();

        private Error() {
            super(null);
        }

        @NonNull
        @Override
        public String toString() {
            return "Error";
        }
    }
}
