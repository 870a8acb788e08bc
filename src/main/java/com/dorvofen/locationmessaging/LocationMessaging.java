/*
 * Holds one process-wide instance that wires together storage, preferences, device info,
 * analytics, networking, location, attribute and message managers, and exposes them through static
 * accessors. Builder.build checks the app id and environment, picks the loggers and calls create,
 * which runs through three overloads. The first builds the database manager, secure preferences
 * and GMS location provider. The second builds the device, analytics, network and location
 * managers from those, and the third constructs the instance and stores it in sInstance. The
 * constructor then installs the logger, builds the attribute and message managers and registers
 * the message manager for two broadcast actions, and every static accessor throws
 * IllegalStateException until some create call has stored an instance.
 */
package com.dorvofen.locationmessaging;

import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.VisibleForTesting;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.attributes.AttributeManager;
import com.dorvofen.locationmessaging.attributes.internal.AttributeManagerImpl;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManagerImpl;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.internal.entities.Device;
import com.dorvofen.locationmessaging.internal.location.GmsLocationProvider;
import com.dorvofen.locationmessaging.internal.location.LocationProvider;
import com.dorvofen.locationmessaging.internal.network.NetworkManager;
import com.dorvofen.locationmessaging.internal.network.NetworkManagerImpl;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.location.LocationManager;
import com.dorvofen.locationmessaging.location.internal.LocationManagerImpl;
import com.dorvofen.locationmessaging.log.CompositeLogger;
import com.dorvofen.locationmessaging.log.FileLogger;
import com.dorvofen.locationmessaging.log.LogLogger;
import com.dorvofen.locationmessaging.log.Logger;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.log.VoidLogger;
import com.dorvofen.locationmessaging.messages.MessageManager;
import com.dorvofen.locationmessaging.messages.internal.MessageManagerImpl;

import java.util.ArrayList;
import java.util.List;

public final class LocationMessaging {
    private static final String TAG = LocationMessaging.class.getSimpleName();

    /**
     * Broadcast action names; init registers the message manager once for each, so senders must
     * use these exact strings for it to receive their intents.
     */
    private static final String ADD_MESSAGE_KEY = "addOrUpdateMessage";
    private static final String SINGLE_BROADCAST_MESSAGE = "singleBroadcast";
    /**
     * The single shared instance: it stays null until the innermost create runs, each create call
     * replaces it, and Builder.build reuses it when it is already set.
     */
    @VisibleForTesting
    static LocationMessaging sInstance;

    private AttributeManagerImpl mAttributeManager;
    private LocationManager mLocationManager;
    private MessageManagerImpl mMessageManager;
    private NetworkManagerImpl mNetworkManager;
    private AnalyticsManager mAnalyticsManager;
    private SecurePreferences mPreferences;
    private Device mDevice;
    private Config mConfig;

    /**
     * Builds the storage-backed pieces: the database manager is built from the config, and the
     * SecurePreferences object backed by it is handed both to the location provider and on down
     * the chain.
     */
    private static LocationMessaging create(Context context, Config config) {
        SQLiteDatabaseManager dbManager = new SQLiteDatabaseManagerImpl(context, config);
        SecurePreferences preferences = new SecurePreferences(dbManager);
        LocationProvider locationProvider = new GmsLocationProvider(context, preferences);
        return create(context, config, dbManager, preferences, locationProvider);
    }

    @VisibleForTesting
    static LocationMessaging create(Context context, Config config, SQLiteDatabaseManager dbManager,
                                            SecurePreferences preferences, LocationProvider locationProvider ){

        // Device is built first because analytics and the network manager both take it, and the
        // network and analytics managers are then passed into the location manager, so this order
        // has to hold.
        Device device = new Device(context, preferences, locationProvider);
        AnalyticsManager analyticsManager = new AnalyticsManagerImpl(context, preferences, device,
                PwCoreSession.getInstance());
        NetworkManagerImpl networkManagerImpl = new NetworkManagerImpl(config.appId(), device);
        LocationManager locationManager = new LocationManagerImpl(context, dbManager,
                networkManagerImpl, analyticsManager, preferences);

        return create(context, config, dbManager, preferences, device, analyticsManager, networkManagerImpl, locationManager);
    }

    @VisibleForTesting
    static LocationMessaging create(Context context, Config config, SQLiteDatabaseManager dbManager,
                                            SecurePreferences preferences, Device device, AnalyticsManager analyticsManager,
                                            NetworkManagerImpl networkManagerImpl, LocationManager locationManager ){
        // Assigning sInstance here, before returning, is what makes the static accessors usable
        // from this point on.
        sInstance = new LocationMessaging(context, config, dbManager, preferences, device,
                analyticsManager, networkManagerImpl, locationManager);
        return sInstance;
    }

    private LocationMessaging(Context context, Config config, SQLiteDatabaseManager dbManager,
                             SecurePreferences preferences, Device device, AnalyticsManager analyticsManager,
                             NetworkManagerImpl networkManagerImpl, LocationManager locationManager){
        // The configured logger is installed before the attribute and message managers are built
        // and before the receivers are registered.
        Logging.setLogger(config.logger());

        mConfig = config;
        mPreferences = preferences;
        mAnalyticsManager = analyticsManager;
        mNetworkManager = networkManagerImpl;
        mLocationManager = locationManager;
        mDevice = device;

        // These two managers receive the same network and analytics objects that were given to the
        // location manager in create.
        mAttributeManager = new AttributeManagerImpl(mNetworkManager, mAnalyticsManager);

        mMessageManager  = new MessageManagerImpl(context, dbManager, mNetworkManager,
                mAnalyticsManager);

        init(context);
    }

    private void init(Context context) {
        // Register to receive add or update message and single broadcast intents
        IntentFilter messageAddedFilter = new IntentFilter(ADD_MESSAGE_KEY);
        IntentFilter singleBroadcastFilter = new IntentFilter(SINGLE_BROADCAST_MESSAGE);
        // The message manager is registered as a broadcast receiver once per filter, so it gets
        // intents for either action; the registrations are made on the context passed to create.
        context.registerReceiver(mMessageManager, messageAddedFilter);
        context.registerReceiver(mMessageManager, singleBroadcastFilter);
    }

    public static AttributeManager attributeManager(){
        checkInitialized();
        return sInstance.mAttributeManager;
    }

    public static LocationManager locationManager(){
        checkInitialized();
        return sInstance.mLocationManager;
    }

    public static MessageManager messageManager(){
        checkInitialized();
        return sInstance.mMessageManager;
    }

    public static AnalyticsManager analytics(){
        checkInitialized();
        return sInstance.mAnalyticsManager;
    }

    public static SecurePreferences preferences(){
        checkInitialized();
        return sInstance.mPreferences;
    }

    public static NetworkManager networkManager() {
        checkInitialized();
        return sInstance.mNetworkManager;
    }

    /**
     * Reads through to the Device built in create on each call instead of storing the id here.
     */
    public static String deviceId() {
        checkInitialized();
        return sInstance.mDevice.deviceId();
    }

    public static Config config(){
        checkInitialized();
        return sInstance.mConfig;
    }

    /**
     * Shared guard for every accessor: throws if no create call has yet stored an instance.
     */
    private static void checkInitialized(){
        if (sInstance == null) {
            throw new IllegalStateException("LocationMessaging must be initialized");
        }
    }

    public static final class Builder {
        private Context mContext;
        /**
         * -1 marks an unset app id, so build treats an explicit appId(-1) the same as never
         * calling appId.
         */
        private long mAppId = -1;
        private PwCoreSession.Environment mEnvironment;
        private final List<Logger> mLoggers = new ArrayList<>();

        public Builder(Context context){
            this.mContext = context;
        }

        public Builder environment(PwCoreSession.Environment environment) {
            this.mEnvironment = environment;
            return this;
        }

        public Builder appId(long appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder addLogger(Logger logger) {
            mLoggers.add(logger);
            return this;
        }

        public LocationMessaging build() {
            // Collects every missing property before failing, so with neither set the message
            // reads "Required properties are missing: environment appId".
            String missing = "";
            if (mEnvironment == null) { missing += " environment"; }
            if (mAppId == -1) { missing += " appId"; }

            if (!missing.isEmpty()) {
                throw new IllegalStateException("Required properties are missing:" + missing);
            }

            // Defaults apply only when no logger was added: PROD gets a VoidLogger, and any other
            // environment gets a LogLogger plus a FileLogger keyed by the app id.
            if (mLoggers.isEmpty()) {
                switch (mEnvironment) {
                    case PROD:
                        mLoggers.add(new VoidLogger());
                        break;
                    default:
                        mLoggers.add(new LogLogger());
                        mLoggers.add(new FileLogger(mContext, mAppId));
                        break;
                }
            }

            Logger logger;
            // A single logger is used as is; two or more, such as the LogLogger and FileLogger
            // default outside PROD, are wrapped in a CompositeLogger.
            if (mLoggers.size() == 1) {
                logger = mLoggers.get(0);
            } else {
                logger = new CompositeLogger(mLoggers);
            }

            // If an instance already exists it is returned unchanged and this builder's app id and
            // loggers are not applied; the environment is only used above and is not stored in
            // Config.
            LocationMessaging instance = sInstance;
            if (instance == null) {
                instance = create(mContext, new Config(mAppId, logger));
            }

            return instance;
        }
    }
}
