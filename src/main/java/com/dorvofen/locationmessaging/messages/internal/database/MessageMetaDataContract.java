/*
 * Maps MessageMetadata items to and from rows of a metadata table. CampaignId links each row to
 * its message. The helper deletes a campaign's rows, then inserts each item built by
 * toContentValues. On read, it queries by CampaignId and rebuilds each item through fromCursor.
 */
package com.dorvofen.locationmessaging.messages.internal.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.dorvofen.locationmessaging.entities.MessageMetadata;

import net.sqlcipher.Cursor;

/* Package */
/**
 * This class contains methods and constants for the fields in the database.
 */
final class MessageMetaDataContract {
    /** No instances can be created. **/
    private MessageMetaDataContract() {}

    public static abstract class MessageMetaDataEntry implements BaseColumns {
        public static final String COLUMN_ID = "Id";
        public static final String COLUMN_CAMPAIGN_ID = "CampaignId";
        public static final String COLUMN_KEY = "Key";
        public static final String COLUMN_VALUE = "Value";
    }

    public static final String TABLE_NAME = "message_meta_data_table";

    /**
     * _ID is the only key and is assigned automatically. Id and CampaignId are plain INTEGER
     * columns with no unique constraint, so writing the same item twice stores two rows. That is
     * why the helper deletes a campaign's rows before inserting and skips duplicates when reading.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    MessageMetaDataEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MessageMetaDataEntry.COLUMN_ID + " INTEGER," +
                    MessageMetaDataEntry.COLUMN_CAMPAIGN_ID + " INTEGER," +
                    MessageMetaDataEntry.COLUMN_KEY + " TEXT," +
                    MessageMetaDataEntry.COLUMN_VALUE + " TEXT" +
                    ")";

    public static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String[] ALL_COLUMNS = new String[] {
            MessageMetaDataEntry._ID,
            MessageMetaDataEntry.COLUMN_ID,
            MessageMetaDataEntry.COLUMN_CAMPAIGN_ID,
            MessageMetaDataEntry.COLUMN_KEY,
            MessageMetaDataEntry.COLUMN_VALUE
    };

    /**
     * _ID is left out so that SQLite assigns it; the inserted row therefore never conflicts with
     * an existing one.
     */
    public static ContentValues toContentValues(MessageMetadata metaData) {
        ContentValues values = new ContentValues();
        values.put(MessageMetaDataEntry.COLUMN_ID , metaData.id());
        values.put(MessageMetaDataEntry.COLUMN_CAMPAIGN_ID , metaData.campaignId());
        values.put(MessageMetaDataEntry.COLUMN_KEY, metaData.key());
        values.put(MessageMetaDataEntry.COLUMN_VALUE , metaData.value());

        return values;
    }

    /**
     * Each column index is looked up by name, so the query must project all four columns, as
     * ALL_COLUMNS does. The _ID value is queried but not read into the item.
     */
    public static MessageMetadata fromCursor(final Cursor cursor) {
        return MessageMetadata.builder()
                .id(cursor.getLong(cursor.getColumnIndex(MessageMetaDataEntry.COLUMN_ID)))
                .campaignId(cursor.getLong(cursor.getColumnIndex(MessageMetaDataEntry.COLUMN_CAMPAIGN_ID)))
                .key(cursor.getString(cursor.getColumnIndex(MessageMetaDataEntry.COLUMN_KEY)))
                .value(cursor.getString(cursor.getColumnIndex(MessageMetaDataEntry.COLUMN_VALUE)))
                .build();
    }
}
