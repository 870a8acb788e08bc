package com.dorvofen.locationmessaging.internal.entities;

import com.dorvofen.locationmessaging.log.Logger;

/**
 * Settings the SDK was built with: the app id and the logger behind Logging.
 */
public final class Config {

    private final long mAppId;
    private final Logger mLogger;

    public Config(long appId, Logger logger) {
        mAppId = appId;
        mLogger = logger;
    }

    public long appId() {
        return mAppId;
    }

    public Logger logger() {
        return mLogger;
    }
}
