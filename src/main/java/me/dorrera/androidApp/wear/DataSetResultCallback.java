/*
 * Result callback for data-item puts that logs failures only, with the service's state as a prefix
 * and the numeric status code; a successful put does nothing.
 */
package me.dorrera.androidApp.wear;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

import logging.Logger;

final class DataSetResultCallback implements ResultCallback {
    private final SpeedTestService service;

    DataSetResultCallback(SpeedTestService service) {
        this.service = service;
    }
    
    @Override
    public final void onResult(Result dataItemResult) {
        if (!((DataApi.DataItemResult) dataItemResult).getStatus().isSuccess()) {
            Logger.e("%sFailed to set the data, status: %d", service.state, ((DataApi.DataItemResult) dataItemResult).getStatus().getStatusCode());
        }
    }
}
