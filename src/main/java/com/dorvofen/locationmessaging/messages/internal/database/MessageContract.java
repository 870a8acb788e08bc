/*
 * Maps Message entities to and from rows of the Messages table, one row per campaign.
 * MessageDatabaseHelper runs SQL_CREATE_TABLE when it creates the database, and runs
 * SQL_DROP_TABLE before recreating it on upgrade. It writes rows built by toContentValues with an
 * insert-or-replace. Its queries select ALL_COLUMNS and turn each row back into a Message through
 * fromCursor. Boolean fields are stored as INTEGER 1 or 0. Metadata is not stored here; the helper
 * reads it from a separate table and attaches it to each message.
 */
package com.dorvofen.locationmessaging.messages.internal.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.log.Logging;

import net.sqlcipher.Cursor;

/* Package */
/**
 * This class contains methods and constants for the fields in the database.
 */
final class MessageContract {
    private static final String TAG = MessageContract.class.getSimpleName();
    /** No instances can be created. **/
    private MessageContract() {}

    /**
     * Inherits the BaseColumns names, but the table below declares no _id column; campaignId is
     * the key.
     */
    public static abstract class MessageEntry implements BaseColumns {
        public static final String COLUMN_CAMPAIGN_ID = "campaignId";
        public static final String COLUMN_CAMPAIGN_TYPE = "campaignType";
        public static final String COLUMN_NOTIFICATION_TITLE = "notificationTitle";
        public static final String COLUMN_NOTIFICATION_MESSAGE = "notificationMessage";
        public static final String COLUMN_PROMOTION_TITLE = "promotionTitle";
        public static final String COLUMN_PROMOTION_MESSAGE = "promotionMessage";
        /**
         * The constant's name differs from its value: the stored column is hasExtras, and it holds
         * Message.hasExtras().
         */
        public static final String COLUMN_HAS_PROMO = "hasExtras";
        public static final String COLUMN_IS_READ = "isRead";
    }

    public static final String TABLE_NAME = "Messages";

    /**
     * campaignId is the INTEGER PRIMARY KEY, so a second insert with the same id conflicts. Under
     * CONFLICT_REPLACE that replaces the old row, which is how the helper updates a message.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    MessageEntry.COLUMN_CAMPAIGN_ID + " INTEGER PRIMARY KEY," +
                    MessageEntry.COLUMN_CAMPAIGN_TYPE + " TEXT," +
                    MessageEntry.COLUMN_NOTIFICATION_TITLE + " TEXT," +
                    MessageEntry.COLUMN_NOTIFICATION_MESSAGE + " TEXT," +
                    MessageEntry.COLUMN_PROMOTION_TITLE + " TEXT," +
                    MessageEntry.COLUMN_PROMOTION_MESSAGE + " TEXT," +
                    MessageEntry.COLUMN_HAS_PROMO + " INTEGER," +
                    MessageEntry.COLUMN_IS_READ + " INTEGER" +
                    ")";

    public static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Lists every column that fromCursor recognises. The order is free, because fromCursor matches
     * columns by name, not by position.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            MessageEntry.COLUMN_CAMPAIGN_ID,
            MessageEntry.COLUMN_CAMPAIGN_TYPE,
            MessageEntry.COLUMN_NOTIFICATION_TITLE,
            MessageEntry.COLUMN_NOTIFICATION_MESSAGE,
            MessageEntry.COLUMN_PROMOTION_TITLE,
            MessageEntry.COLUMN_PROMOTION_MESSAGE,
            MessageEntry.COLUMN_HAS_PROMO,
            MessageEntry.COLUMN_IS_READ
    };

    public static ContentValues toContentValues(Message message) {
        ContentValues values = new ContentValues();
        values.put(MessageEntry.COLUMN_CAMPAIGN_ID, message.campaignId());
        values.put(MessageEntry.COLUMN_CAMPAIGN_TYPE, message.campaignType());
        values.put(MessageEntry.COLUMN_NOTIFICATION_TITLE, message.notificationTitle());
        values.put(MessageEntry.COLUMN_NOTIFICATION_MESSAGE, message.notificationMessage());
        values.put(MessageEntry.COLUMN_PROMOTION_TITLE, message.promotionTitle());
        values.put(MessageEntry.COLUMN_PROMOTION_MESSAGE, message.promotionMessage());
        // Both flags are stored as 1 or 0. fromCursor reads them back as true only for exactly 1.
        values.put(MessageEntry.COLUMN_HAS_PROMO, (message.hasExtras()) ? 1 : 0);
        values.put(MessageEntry.COLUMN_IS_READ, (message.isRead()) ? 1 : 0);

        return values;
    }

    /**
     * Reads only the cursor's current row, so the caller must have moved the cursor onto a valid
     * row first, as the helper does with moveToNext.
     */
    public static Message fromCursor(final Cursor cursor) {
        final Message.Builder builder = Message.builder();
        // Dispatching on each column's name lets any projection order work. A column missing from
        // the projection simply leaves that builder field unset.
        for (int i = 0, n = cursor.getColumnCount(); i < n; i++) {
            switch (cursor.getColumnName(i)) {
                case MessageEntry.COLUMN_CAMPAIGN_ID:
                    builder.campaignId(cursor.getLong(i));
                    break;
                case MessageEntry.COLUMN_CAMPAIGN_TYPE:
                    builder.campaignType(cursor.getString(i));
                    break;
                case MessageEntry.COLUMN_NOTIFICATION_TITLE:
                    builder.notificationTitle(cursor.getString(i));
                    break;
                case MessageEntry.COLUMN_NOTIFICATION_MESSAGE:
                    builder.notificationMessage(cursor.getString(i));
                    break;
                case MessageEntry.COLUMN_PROMOTION_TITLE:
                    builder.promotionTitle(cursor.getString(i));
                    break;
                case MessageEntry.COLUMN_PROMOTION_MESSAGE:
                    builder.promotionMessage(cursor.getString(i));
                    break;
                case MessageEntry.COLUMN_HAS_PROMO:
                    // Only the value 1 gives true. For example, a stored 2 or a NULL read as 0
                    // both give false.
                    builder.hasExtras(cursor.getInt(i) == 1);
                    break;
                case MessageEntry.COLUMN_IS_READ:
                    builder.isRead(cursor.getInt(i) == 1);
                    break;
                default:
                    // Unrecognised columns are logged and skipped instead of failing the whole
                    // row.
                    Logging.w(TAG, "Unknown column name: " + cursor.getColumnName(i), null);
            }
        }
        return builder.build();
    }
}
