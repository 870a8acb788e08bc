/*
 * Opens the SDK's SQLCipher database, one file per environment and app id, and keys it with a
 * value derived from the device's build fields and the app id. When the file is first created it
 * builds the module registry table. registerHelper then lets each module create or upgrade its own
 * tables, guided by the version stored in that registry. The no-argument getReadableDatabase and
 * getWritableDatabase pass the stored key, so callers never handle it.
 */
package com.dorvofen.locationmessaging.internal.database;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.log.Logging;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SQLiteDatabaseManagerImpl extends SQLiteOpenHelper implements SQLiteDatabaseManager {

    public static final String TAG = SQLiteDatabaseManagerImpl.class.getSimpleName();
    /**
     * Schema version of the shared file handed to SQLiteOpenHelper; it is separate from each
     * module's own version, which is kept in the Modules table.
     */
    private static final int VERSION = 1;
    @SuppressWarnings("SpellCheckingInspection")
    private static final String DB_FILENAME_FORMAT = "locationmessaging-%s-%d.db";
    private final String mEncryptionKey;
    private final String mDatabaseName;

    private SQLiteDatabase mDatabase;

    public SQLiteDatabaseManagerImpl(Context context, Config config) {
        super(
                context,
                String.format(Locale.US, DB_FILENAME_FORMAT, PwCoreSession.getInstance().getEnvironment(), config.appId()),
                null,
                VERSION);

        // Loads SQLCipher's native libraries, which must happen before any database is opened
        // through this helper.
        SQLiteDatabase.loadLibs(context);

        // The encryption key is derived from the device fingerprint and the app id.
        String deviceFingerPrint = String.format(
                Locale.US,
                "%s-%s-%s-%d",
                Build.BRAND,
                Build.MANUFACTURER,
                Build.MODEL,
                config.appId());
        // The fingerprint is UTF-8 encoded and then Base64 encoded. If encoding fails, this string
        // stays empty and the raw fingerprint becomes the key instead. The same device and app id
        // always yield the same key, which is what lets an existing file be reopened.
        String b64DeviceFingerPrint = "";
        try {
            byte[] data = deviceFingerPrint.getBytes("UTF-8");
            b64DeviceFingerPrint = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            PwLog.e(TAG, "Failed to base64 encode encryption key");
        }
        if (b64DeviceFingerPrint.isEmpty()) {
            mEncryptionKey = deviceFingerPrint;
        } else {
            mEncryptionKey = b64DeviceFingerPrint;
        }
        // Built from the same format and values that were passed to the super constructor, so it
        // names the file this helper opens.
        mDatabaseName = String.format(
                Locale.US,
                DB_FILENAME_FORMAT,
                PwCoreSession.getInstance().getEnvironment().toString(),
                config.appId());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        ModuleDatabaseHelper.init(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // nothing to do yet
    }

    public String getDatabaseFileName() {
        return mDatabaseName;
    }

    @Override
    public void registerHelper(SQLiteDatabaseHelper databaseHelper) {
        Logging.d(TAG, "registerHelper() - Module name = " + databaseHelper.getName(), null);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The module's table changes and its registry row share one transaction, so they are
            // committed together or not at all.
            db.beginTransaction();
            int installedVersion = ModuleDatabaseHelper.getInstalledModuleVersion(db, databaseHelper.getName());
            // -1 means there is no row, and a failed lookup also returns -1; in that case the
            // module creates its tables and gets a registry row. Any stored version that differs,
            // higher or lower, runs onUpgrade with the old and new numbers and then rewrites the
            // row. An equal version does nothing.
            if (installedVersion == -1) {
                databaseHelper.onCreate(db);
                ModuleDatabaseHelper.insertModule(db, databaseHelper);
            } else if (installedVersion != databaseHelper.getVersion()) {
                databaseHelper.onUpgrade(db, installedVersion, databaseHelper.getVersion());
                ModuleDatabaseHelper.updateModule(db, databaseHelper);
            }
            // Reached only if nothing above threw; otherwise endTransaction rolls everything back.
            // Errors caught inside ModuleDatabaseHelper never reach here, so the transaction still
            // commits after them.
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error getting installed module version. Error=" + ex.getMessage(), ex);
        } finally {
            if ((db != null) && (db.isOpen())) {
                db.endTransaction();
            }
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(mEncryptionKey);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(mEncryptionKey);
    }
}
