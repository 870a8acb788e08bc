/*
 * Holds the table name and column names for campaign records as string constants, with no SQL or
 * conversion logic.
 */
package com.dorvofen.locationmessaging.messages.internal.database;

public interface CampaignsContract {
    String NAME = "Campaigns";

    String COLUMN_ID = "ID";
    String COLUMN_NAME = "Name";
    String COLUMN_TYPE = "Type";
    String COLUMN_COOLDOWN = "Cooldown";
    String COLUMN_STARTTIME = "StartTime";
    String COLUMN_ENDTIME = "EndTime";
    String COLUMN_LASTDISPLAYEDTIME = "LastDisplayedTime";
}
