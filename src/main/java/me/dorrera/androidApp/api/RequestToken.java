package me.dorrera.androidApp.api;

/**
 * Identifies a request that was sent to the api, so its result can be matched in the callback.
 */
public final class RequestToken {
    /**
     * Compared with a result to tell which request it answers.
     */
    final int requestId;
    
    RequestToken(int requestId){
        this.requestId = requestId;
    }
}
