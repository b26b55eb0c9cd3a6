/*
 * Stores and reads MessageModel rows in the user table created by DatabaseHelper. Each method
 * opens the writable database, does its work, and closes it in finally, so no connection outlives
 * a call and calls need no setup order. Writes run inside a transaction that is marked successful
 * only after every statement ran, so an exception rolls the batch back.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanix.licai.entry.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private DatabaseHelper dbHelper;
    private Context context;


    public MessageDao(Context context){
        this.context=context;
        dbHelper=new DatabaseHelper(context);
    }

    /**
     * 获取可写的数据库
     */
    public SQLiteDatabase getDatabase(){
        return dbHelper.getWritableDatabase();
    }

    /**
     * 插入全部数据，重复不插入
     * @param list
     */
    public void insertAll(List<MessageModel> list){
        // Values are bound by position, so their order must match the table's columns, and null
        // leaves _id empty. A row whose id already exists is skipped, not replaced. An empty list
        // commits an empty transaction.
        SQLiteDatabase db=getDatabase();
        db.beginTransaction();
        try {
            for (MessageModel data : list) {
                db.execSQL("INSERT OR IGNORE INTO user " +
                                "VALUES(null,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{data.content, data.createUid, data.gmtCreate,
                                data.gmtWrite, data.id, data.ownerId, data.title,
                                data.userId, data.writeUid, data.isRead});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 删除所有数据
     */
    public void deleteAll(){
        SQLiteDatabase db=getDatabase();
        try {
            db.delete("user",null,null);
        }finally {
            db.close();
        }
    }

    /**
     * 查询所有数据
     */
    public List<MessageModel> queryAll(){
        SQLiteDatabase db=getDatabase();
        try {
            ArrayList<MessageModel> list=new ArrayList<MessageModel>();
            // Reads every row in SQLite's order, with no ORDER BY. gmtCreate is read as a long and
            // id as a string, the reverse of their declared types; SQLite converts the stored
            // value to the requested type.
            Cursor cursor=db.rawQuery("SELECT * FROM user", null);
            while (cursor.moveToNext()){
                MessageModel data =new MessageModel();
                data.rowId=cursor.getInt(cursor.getColumnIndex("_id"));
                data.content=cursor.getString(cursor.getColumnIndex("content"));
                data.createUid=cursor.getString(cursor.getColumnIndex("createUid"));
                data.gmtCreate=cursor.getLong(cursor.getColumnIndex("gmtCreate"));
                data.gmtWrite=cursor.getString(cursor.getColumnIndex("gmtWrite"));
                data.id=cursor.getString(cursor.getColumnIndex("id"));
                data.ownerId=cursor.getString(cursor.getColumnIndex("ownerId"));
                data.title=cursor.getString(cursor.getColumnIndex("title"));
                data.userId=cursor.getString(cursor.getColumnIndex("userId"));
                data.writeUid=cursor.getString(cursor.getColumnIndex("writeUid"));
                data.isRead=cursor.getInt(cursor.getColumnIndex("is_read"));
                list.add(data);
            }
            cursor.close();
            return list;
        }finally {
            db.close();
        }
    }

    /**
     * 返回最后一条数据的gmtCreate，无数据时返回空字符串
     */
    public String queryLatestCreateTime() {
        SQLiteDatabase db=getDatabase();
        try {
            // Starts empty, so an empty table returns "". The loop keeps overwriting it, so the
            // result is the gmtCreate of the last row returned, which is simply SQLite's row
            // order.
            String result=new String();
            Cursor cursor=db.rawQuery("SELECT * FROM user", null);
            while (cursor.moveToNext()){
                result=cursor.getString(cursor.getColumnIndex("gmtCreate"));
            }
            cursor.close();
            return result;
        }finally {
            db.close();
        }
    }

    public Cursor getCursor() {
        return null;
    }

    public synchronized void flush() {
    }

    /**
     * 更新为已读
     */
    public void markAsRead(int id) {
        SQLiteDatabase db=getDatabase();
        db.beginTransaction();
        try {
            // id is an int, so concatenation gives a numeric literal. Only rows whose id equals it
            // are marked read, and a missing id changes nothing.
            String sqlStr="update user set is_read=1 where id="+id;
            db.execSQL(sqlStr);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 查询所有数据的读取状态
     */
    public List<String> queryReadStates() {
        SQLiteDatabase db=getDatabase();
        try {
            ArrayList<String> list=new ArrayList<String>();
            Cursor cursor=db.rawQuery("SELECT * FROM user", null);
            while (cursor.moveToNext()){
                // is_read is read as text, so the list holds strings such as "0" or "1", one per
                // row, and a NULL column gives null.
                String isRead=cursor.getString(cursor.getColumnIndex("is_read"));
                list.add(isRead);
            }
            cursor.close();
            return list;
        }finally {
            db.close();
        }
    }
}
