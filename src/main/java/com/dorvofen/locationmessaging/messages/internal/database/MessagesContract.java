package com.dorvofen.locationmessaging.messages.internal.database;

/** Messages contract for database field management. */
public interface MessagesContract {
    /** Table name. */
    String NAME = "Messages";

    /*
     * Message Table Columns
     */
    /** Column for the primary key. */
    String COLUMN_ID = "ID";
    /**
     * This contract also names its table "Messages", but MessageDatabaseHelper creates that table
     * with MessageContract's columns, keyed by campaignId, with no ID column.
     */
    String COLUMN_CAMPAIGNID = "CampaignID";
    String COLUMN_MESSAGESERVERID = "MessageServerID";
    String COLUMN_TITLE = "Title";
    String COLUMN_BODY = "Body";
    String COLUMN_EXPIRATIONDATE = "ExpirationDate";
    String COLUMN_ISREAD = "IsRead";
    String COLUMN_NOTIFICATIONTITLE = "NotificationTitle";
    String COLUMN_NOTIFICATIONBODY = "NotificationBody";

}
