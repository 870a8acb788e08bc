/*
 * Stores the app's preferences in a table of the database manager and serves them through the
 * SharedPreferences interface. The constructor hands itself to the manager as a helper, and the
 * manager calls onCreate and onUpgrade on it. Every getter goes through get, then query, then
 * valueOf. An editor only buffers its puts, removals and clear in memory. commit writes them in
 * one transaction and then tells the registered listeners which keys changed.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseHelper;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.internal.preferences.PreferenceContract.PreferenceEntry;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SharedPreferences kept in the encrypted database, one row per key in the preference table. It
 * registers its own module. Reads go to the database each time, so every instance on the same
 * database sees the same values. A value read as another type than it was stored with throws
 * ClassCastException, as SharedPreferences does.
 */
public class SecurePreferences implements SharedPreferences, SQLiteDatabaseHelper {

    /**
     * The name this module reports to the manager through getName; the test reads it back from the
     * Modules table.
     */
    public static final String MODULE_NAME = SecurePreferences.class.getCanonicalName();
    public static final int VERSION = 1;

    private final SQLiteDatabaseManager mDbManager;
    /**
     * A copy-on-write set, so a listener may register or unregister while commit is looping over
     * the listeners without a ConcurrentModificationException. Registering the same listener twice
     * has no effect.
     */
    private final Set<OnSharedPreferenceChangeListener> mListeners = new CopyOnWriteArraySet<>();

    public SecurePreferences(SQLiteDatabaseManager dbManager) {
        mDbManager = dbManager;
        dbManager.registerHelper(this);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PreferenceContract.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        // Whatever the two versions are, the table is dropped and made again empty, so every
        // stored preference is lost on an upgrade.
        db.execSQL(PreferenceContract.SQL_DROP_TABLE);
        onCreate(db);
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        // A null selection matches every row. The map is built fresh on each call.
        for (Preference preference : query(null, null)) {
            all.put(preference.keyName(), valueOf(preference));
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        Object value = get(key);
        // A null from get only means the key has no row. put turns a null value into a removal, so
        // a stored value is never null.
        return value == null ? defValue : (String) value;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Object value = get(key);
        return value == null ? defValues : (Set<String>) value;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = get(key);
        return value == null ? defValue : (Integer) value;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = get(key);
        return value == null ? defValue : (Long) value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = get(key);
        return value == null ? defValue : (Float) value;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        return value == null ? defValue : (Boolean) value;
    }

    @Override
    public boolean contains(String key) {
        // Asks the contract for the key's row directly instead of reading and converting its value
        // through get.
        return PreferenceContract.keyExists(mDbManager.getReadableDatabase(), key);
    }

    @Override
    public Editor edit() {
        // Each call returns a new editor with its own empty buffers, so two editors never see each
        // other's pending changes.
        return new SecureEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.remove(listener);
    }

    private Object get(String key) {
        // The key is bound through "?" rather than pasted into the SQL. If several rows match,
        // only the first is read. commit deletes a key before inserting it, so writes through an
        // editor leave one row per key.
        List<Preference> preferences = query(PreferenceEntry.COLUMN_KEY_NAME + "=?", new String[]{key});
        return preferences.isEmpty() ? null : valueOf(preferences.get(0));
    }

    private List<Preference> query(String selection, String[] selectionArgs) {
        List<Preference> preferences = new ArrayList<>();
        // Stays null if query throws, which the finally block checks before closing.
        Cursor cursor = null;
        try {
            cursor = mDbManager.getReadableDatabase().query(PreferenceContract.TABLE_NAME,
                    PreferenceContract.ALL_COLUMNS, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                preferences.add(PreferenceContract.fromCursor(cursor));
            }
        } finally {
            // Closes the cursor even when fromCursor throws partway through the rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return preferences;
    }

    /**
     * Maps the stored type to a boxed value of that type. Any type not listed, including the plain
     * string type, is read as a string. A string set is returned as a new HashSet, so a caller
     * that changes it does not change the loaded Preference.
     */
    private static Object valueOf(Preference preference) {
        switch (preference.prefType()) {
            case PreferenceContract.PREF_TYPE_BOOL:
                return preference.boolValue();
            case PreferenceContract.PREF_TYPE_LONG:
                return preference.longValue();
            case PreferenceContract.PREF_TYPE_INT:
                return preference.intValue();
            case PreferenceContract.PREF_TYPE_FLOAT:
                return preference.floatValue();
            case PreferenceContract.PREF_TYPE_STRING_SET:
                return new HashSet<>(preference.stringSet());
            default:
                return preference.stringValue();
        }
    }

    /**
     * Collects changes and writes them in one transaction on commit or apply. Removals and clear
     * run before the puts of the same editor.
     */
    private class SecureEditor implements Editor {

        /**
         * Insertion order fixes the order of inserts and of the listener calls for puts. A key put
         * twice keeps its first position but takes the later value.
         */
        private final Map<String, Preference> mChanges = new LinkedHashMap<>();
        private final Set<String> mRemovals = new HashSet<>();
        private boolean mClear;

        @SuppressWarnings("unchecked")
        private Editor put(String key, int type, Object value) {
            // A null value becomes a removal, as in SharedPreferences.
            if (value == null) {
                return remove(key);
            }
            Preference.Builder builder = Preference.builder().prefType(type).keyName(key);
            switch (type) {
                case PreferenceContract.PREF_TYPE_BOOL:
                    builder.boolValue((Boolean) value);
                    break;
                case PreferenceContract.PREF_TYPE_LONG:
                    builder.longValue((Long) value);
                    break;
                case PreferenceContract.PREF_TYPE_INT:
                    builder.intValue((Integer) value);
                    break;
                case PreferenceContract.PREF_TYPE_FLOAT:
                    builder.floatValue((Float) value);
                    break;
                case PreferenceContract.PREF_TYPE_STRING_SET:
                    // The caller's set is copied into a list, so changes the caller makes to the
                    // set after this put do not reach the pending change.
                    builder.stringSet(new ArrayList<>((Set<String>) value));
                    break;
                default:
                    builder.stringValue((String) value);
                    break;
            }
            // A put cancels an earlier remove of the same key in this editor, and remove cancels
            // an earlier put. A key is therefore in at most one of the two collections and is
            // reported once per listener.
            mRemovals.remove(key);
            mChanges.put(key, builder.build());
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            return put(key, PreferenceContract.PREF_TYPE_STRING, value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            // The table has no column for string sets: only the key and its type are stored.
            return put(key, PreferenceContract.PREF_TYPE_STRING_SET, values);
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, PreferenceContract.PREF_TYPE_INT, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, PreferenceContract.PREF_TYPE_LONG, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, PreferenceContract.PREF_TYPE_FLOAT, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, PreferenceContract.PREF_TYPE_BOOL, value);
        }

        @Override
        public Editor remove(String key) {
            mChanges.remove(key);
            mRemovals.add(key);
            return this;
        }

        @Override
        public Editor clear() {
            // Only raises a flag. commit applies it before any removal or put of this editor,
            // whatever order the calls were made in.
            mClear = true;
            return this;
        }

        @Override
        public boolean commit() {
            // The buffers are not emptied after commit, so committing the same editor again
            // repeats the same clear, deletes and inserts.
            SQLiteDatabase db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            try {
                if (mClear) {
                    // Deletes every row of the table.
                    db.delete(PreferenceContract.TABLE_NAME, null, null);
                }
                // Removed keys and put keys alike lose their old row first, so the following
                // insert does not leave a second row for a key.
                Set<String> keys = new HashSet<>(mRemovals);
                keys.addAll(mChanges.keySet());
                for (String key : keys) {
                    db.delete(PreferenceContract.TABLE_NAME, PreferenceEntry.COLUMN_KEY_NAME + "=?",
                            new String[]{key});
                }
                for (Preference preference : mChanges.values()) {
                    db.insert(PreferenceContract.TABLE_NAME, null,
                            PreferenceContract.toContentValues(preference));
                }
                // If any delete or insert throws, the transaction ends without this call, so all
                // of the editor's writes are rolled back and the exception propagates before any
                // listener is called.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Listeners are called on the committing thread after the transaction has ended, with
            // each removed key and then each put key. Keys wiped only by clear are not reported.
            // Example: clear().putInt("a", 1) deletes every row, inserts "a" and reports only "a".
            for (OnSharedPreferenceChangeListener listener : mListeners) {
                for (String key : mRemovals) {
                    listener.onSharedPreferenceChanged(SecurePreferences.this, key);
                }
                for (String key : mChanges.keySet()) {
                    listener.onSharedPreferenceChanged(SecurePreferences.this, key);
                }
            }
            // A failed write surfaces as an exception, never as a false result.
            return true;
        }

        @Override
        public void apply() {
            // Writes synchronously on the calling thread, just like commit.
            commit();
        }
    }
}
