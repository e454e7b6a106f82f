package com.google.android.ump;

/**
 * Stands in for the consent SDK's request parameters (see UserMessagingPlatform); none are set.
 */
public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }

    ConsentRequestParameters() {
    }
}
