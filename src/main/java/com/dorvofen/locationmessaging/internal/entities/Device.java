/*
 * Gathers the device's identifiers, network, carrier and build details into one object whose
 * getters report them. Build, locale and timezone values are read when the object is constructed.
 * Every other field starts as "unknown" and is filled in by an AsyncTask started in the
 * constructor, so getters called before that task finishes return the initial values. The device
 * id is resolved once and kept in SecurePreferences, while lastLocation asks the LocationProvider
 * on each call instead of storing a value.
 */
package com.dorvofen.locationmessaging.internal.entities;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.internal.location.LocationProvider;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.Locale;
import java.util.TimeZone;

public class Device {

    private static final String TAG = Device.class.getSimpleName();
    /**
     * The stored id is reused only if this key and the type key are both present.
     */
    private static final String PREF_DEVICE_ID = "lm_device_id";
    private static final String PREF_DEVICE_ID_TYPE = "lm_device_id_type";
    public static final String TYPE_ANDROID_ID = "AndroidID";
    public static final String TYPE_ANDROID_AD_ID = "AndroidAdID";
    private static final String UNKNOWN = "unknown";
    private final LocationProvider mLocationProvider;

    /**
     * Placeholder until the background task runs. The lookup helpers below return an empty string,
     * not this value, when data is missing.
     */
    private String mDeviceId = UNKNOWN;
    private String mDeviceIdType = UNKNOWN;
    private String mAppId = UNKNOWN;
    private String mDeviceCarrier = UNKNOWN;
    /**
     * Captured when the object is built; later timezone or locale changes are not reflected.
     */
    private String mDeviceTimezone = TimeZone.getDefault().getID();
    private String mDeviceMacAddress = UNKNOWN;
    private String mDeviceBSSID = UNKNOWN;
    private String mDeviceSSID = UNKNOWN;
    private String mOsVersion = Build.VERSION.RELEASE;
    private String mOsName = "Android";
    private String mDeviceMake = Build.MANUFACTURER;
    private String mDeviceModel = Build.MODEL;
    private String mDeviceConnectionType = UNKNOWN;
    private String mDeviceIpAddress = UNKNOWN;
    private String mDeviceLocaleLanguage = Locale.getDefault().getLanguage();
    private String mSdkVersion = UNKNOWN;
    private String mUserAgent = UNKNOWN;

    public Device(Context context, SecurePreferences preferences, LocationProvider locationProvider) {
        mLocationProvider = locationProvider;
        // The work runs off the calling thread, which the advertising id lookup requires because
        // Play services rejects that blocking call on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Both keys must be saved for reuse; for example, a saved id with no saved type
                // leaves both fields "unknown" and triggers a fresh lookup below.
                if (preferences.contains(PREF_DEVICE_ID) && preferences.contains(PREF_DEVICE_ID_TYPE)) {
                    mDeviceId = preferences.getString(PREF_DEVICE_ID, UNKNOWN);
                    mDeviceIdType = preferences.getString(PREF_DEVICE_ID_TYPE, UNKNOWN);
                }
                // This branch also runs when a saved value itself reads "unknown".
                if (mDeviceId.equals(UNKNOWN) || mDeviceIdType.equals(UNKNOWN)) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        // Any exception here is logged and leaves adInfo null, so the ANDROID_ID
                        // branch is taken instead.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (Exception e) {
                        Logging.w(TAG, "Failed to get advertising id", e);
                    }

                    if (adInfo != null) {
                        mDeviceId = adInfo.getId();
                        mDeviceIdType = TYPE_ANDROID_AD_ID;
                    } else {
                        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        mDeviceIdType = TYPE_ANDROID_ID;
                    }
                    // Saving the pair means later constructions skip the lookup and keep reporting
                    // the same id; apply writes the change asynchronously.
                    preferences.edit()
                            .putString(PREF_DEVICE_ID_TYPE, mDeviceIdType)
                            .putString(PREF_DEVICE_ID, mDeviceId)
                            .apply();
                }

                // The app id reported here is the package name.
                mAppId = context.getPackageName();
                mDeviceMacAddress = getDeviceMacAddress(context);
                mDeviceBSSID = getDeviceBSSID(context);
                mDeviceSSID = getDeviceSSID(context);
                mDeviceCarrier = getDeviceCarrier(context);
                mDeviceConnectionType = getDeviceConnectionType(context);
                mDeviceIpAddress = getDeviceIpAddress(context);
                mSdkVersion = getSdkVersion(context);
                mUserAgent = getUserAgent();
                return null;
            }
        }.execute();
    }

    public String deviceId() {
        return mDeviceId;
    }

    public String deviceIdType() {
        return mDeviceIdType;
    }

    public String appId() {
        return mAppId;
    }

    public String deviceCarrier() {
        return mDeviceCarrier;
    }

    public String deviceTimezone() {
        return mDeviceTimezone;
    }

    public String deviceMacAddress() {
        return mDeviceMacAddress;
    }

    public String deviceBSSID() {
        return mDeviceBSSID;
    }

    public String deviceSSID() {
        return mDeviceSSID;
    }

    public String osVersion() {
        return mOsVersion;
    }

    public String osName() {
        return mOsName;
    }

    public String deviceMake() {
        return mDeviceMake;
    }

    public String deviceModel() {
        return mDeviceModel;
    }

    public String deviceConnectionType() {
        return mDeviceConnectionType;
    }

    public String deviceIpAddress() {
        return mDeviceIpAddress;
    }

    public String deviceLocaleLanguage() {
        return mDeviceLocaleLanguage;
    }

    public String sdkVersion() {
        return mSdkVersion;
    }

    public String userAgent() {
        return mUserAgent;
    }

    /**
     * Queries the provider on every call, so the result can change between calls.
     */
    public Location lastLocation() {
        return mLocationProvider.getLastKnownLocation();
    }

    /**
     * Like the other wifi helpers, returns an empty string when the wifi service or its connection
     * info is unavailable, or when a SecurityException signals a missing permission.
     */
    private String getDeviceMacAddress(Context context) {
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) {
                return "";
            }

            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf == null) {
                return "";
            }

            return wifiInf.getMacAddress();
        } catch (SecurityException e) {
            Logging.e(TAG, "Failed to get device mac address due to lack of permissions", null);
            return "";
        }
    }

    /**
     * Returns the network operator name, or an empty string when there is no telephony service.
     */
    private String getDeviceCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager != null) ? manager.getNetworkOperatorName() : "";
    }

    @NonNull
    private String getDeviceBSSID(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            return wifiInfo.getBSSID();
        } catch (SecurityException e) {
            Logging.e(TAG, "Failed to get device BSSID due to lack of permissions", null);
            return "";
        }
    }

    @NonNull
    private String getDeviceSSID(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            return wifiInfo.getSSID();
        } catch (SecurityException e) {
            Logging.e(TAG, "Failed to get device SSID due to lack of permissions", null);
            return "";
        }
    }

    @NonNull
    private String getDeviceConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "";
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "";
            }
            // Only wifi and mobile get a name; any other active network type yields an empty
            // string, the same as having no active network.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return "";
        } catch (SecurityException e) {
            Logging.e(TAG, "Failed to get device SSID due to lack of permissions", null);
            return "";
        }
    }

    @NonNull
    private String getDeviceIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            // WifiInfo gives the address as an int, which Formatter turns into dotted-decimal
            // text.
            return Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } catch (SecurityException e) {
            Logging.e(TAG, "Failed to get device IP Address due to lack of permissions", null);
            return "";
        }
    }

    private String getSdkVersion(Context context) {
        // Read from the library's own string resource.
        return context.getString(R.string.locationmessaging_sdk_version);
    }

    @NonNull
    private String getUserAgent() {
        // Returns the runtime's http.agent system property.
        return System.getProperty("http.agent");
    }
}
