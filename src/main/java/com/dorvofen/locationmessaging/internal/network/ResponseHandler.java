package com.dorvofen.locationmessaging.internal.network;

import com.dorvofen.locationmessaging.internal.network.model.EventPayload;

/**
 * Sees every event payload the server answers, before the caller's callback does.
 */
public interface ResponseHandler {

    void onResponse(EventPayload response);
}
