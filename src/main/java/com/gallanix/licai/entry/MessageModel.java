package com.gallanix.licai.entry;

/**
 * One stored message, a row of the local "user" table. Public fields, filled by MessageDao.
 */
public class MessageModel {
    public int rowId;
    public String content;
    public String createUid;
    public long gmtCreate;
    public String gmtWrite;
    public String id;
    public String ownerId;
    public String title;
    public String userId;
    public String writeUid;
    public int isRead;
}
