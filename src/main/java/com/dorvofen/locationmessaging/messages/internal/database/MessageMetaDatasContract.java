package com.dorvofen.locationmessaging.messages.internal.database;

/** Message metadata contract for database field management. */
public interface MessageMetaDatasContract {
    /** Table name. */
    String NAME = "MessageMetaDatas";

    /*
     * Message metadata table columns
     */
    /** Column for the primary key. */
    String COLUMN_ID = "ID";
    /**
     * These names differ from MessageMetaDataContract's table and CampaignId column, so the two
     * contracts are not interchangeable.
     */
    String COLUMN_MESSAGEID = "MessageID";
    String COLUMN_KEY = "Key";
    String COLUMN_VALUE = "Value";
}
