package com.dorvofen.locationmessaging.location.internal;

import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.network.ResponseHandler;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * This class handles payloads that are received from the network and updates the local database accordingly.
 */
public class LocationNetworkResponseHandler implements ResponseHandler {

    static final String TAG = LocationNetworkResponseHandler.class.getSimpleName();

    private LocationDatabaseHelper mHelper;

    /**
     * Constructor used to pass in the database helper instance.
     * @param helper
     */
    public LocationNetworkResponseHandler(LocationDatabaseHelper helper)
    {
        mHelper = helper;
    }

    @Override
    public void onResponse(EventPayload response)
    {
        // Both getters are dereferenced here, so the payload must supply non-null lists.
        if(response.getGeofenceMinus().isEmpty() && response.getGeozonePlus().isEmpty())
        {
            Logging.d(TAG, "no geozone changes in payload", null);
        }
        else {
            // Deletions run before insertions, so a payload that removes and re-adds the same id
            // ends up holding the newly added geozone.
            for (Long deleteId : response.getGeofenceMinus())
                mHelper.deleteGeofence(deleteId);
            for (Geozone add : response.getGeozonePlus())
                mHelper.insertGeofence(add);
        }
    }
}
