/*
 * Stores captured chat messages in SQLite across two tables. table_users has one row per contact
 * name with its latest message time, and table_msgs holds messages whose name column carries the
 * owning user row's id as text. insertUserData is the write path: it finds or creates the user
 * row, then insertMsgData adds the message and refreshes the user's time. Readers start at
 * getUserData, which lists chats with counts and last text, then use that id with getData or
 * deleteChat. open must run before any other method, since whDeletedDatabase stays null until
 * then.
 */
package com.cydedor.deletedmsg.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbAdapter {
    /**
     * The name column of table_msgs stores a table_users id, not a contact name, so every lookup
     * on it passes an id string. The message column is spelled messaage to match KEY_MSG.
     */
    public static final String CREATE_TABLE_MSGS = "create table table_msgs(id integer primary key autoincrement,name string not null,messaage string not null,time string not null)";
    public static final String CREATE_TABLE_USERS = "create table table_users(id integer primary key autoincrement,name string not null,time string not null)";

    //id,name,time
    public static final String DATABASE_NAME = "wd_app_db";
    public static final String KEY_IMG = "image";
    public static final String KEY_ID = "id";
    public static final String KEY_MSG = "messaage";
    public static final String KEY_NAME = "name";
    public static final String KEY_TIME = "time";
    public static final String TABLE_MSGS = "table_msgs";
    public static final String TABLE_USERS = "table_users";
    public static final String TAG = "WhatsDeletedDb";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade drop and recreate both tables on the next
     * open, erasing all stored messages.
     */
    public static final int DATABASE_VERSION = 13;
    public Context context;
    private DatabaseHelper dbHelper;
    public SQLiteDatabase whDeletedDatabase;

    /**
     * The parameters have different roles: name is the user id, msgTime is the stored message
     * time, and time is the contact name used to find the user row to update with cv. Returns the
     * new row id, 0 when the row is skipped or on any exception, or -1 when the insert fails.
     */
    public long insertMsgData(String name, String msgs, String msgTime,
                              String time, ContentValues cv) {
        try {
            ContentValues cv1 = new ContentValues();
            cv1.put(KEY_NAME, name);
            cv1.put(KEY_MSG, msgs);
            cv1.put(KEY_TIME, msgTime);
            Cursor cs = whDeletedDatabase
                    .rawQuery("Select * from table_msgs where time= ?",
                            new String[]{msgTime});

            long k = 0;
            // A message is skipped when any row, in any chat, already has the same time string, so
            // inserting the same time twice stores one row and leaves the user's time unchanged.
            if (cs.getCount() <= 0) {
                k = whDeletedDatabase.insert(TABLE_MSGS, null, cv1);
                // Rewrites the user row that matches the contact name with cv's name and time,
                // which moves that chat's time to this message.
                whDeletedDatabase.update(
                        TABLE_USERS,
                        cv,
                        "name= ?",
                        new String[]{time});
                cs.close();

            }

            cs.close();

            return k;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Returns -1 whenever it finishes and -2 on any exception, whether or not a message was
     * stored. Example: insertUserData("Ann", "1000", "hi") with no Ann row inserts a user, say id
     * 5, then calls insertMsgData("5", "hi", "1000", "Ann", cv).
     */
    public int insertUserData(
            String name,
            String time,
            String msgs) {

        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NAME, name);
            cv.put(KEY_TIME, time);
            String query = "select * from table_users WHERE name= ?";

            Cursor cs = whDeletedDatabase.rawQuery(query, new String[]{name});

            if (cs.getCount() <= 0) {
                String nid = String.valueOf(whDeletedDatabase.insert(TABLE_USERS, null, cv));
                insertMsgData(nid, msgs, time, name, cv);
                cs.close();

            } else {

                // This method creates only one row per name, so for that row the loop runs once:
                // moveToFirst reads its id and moveToNext moves past the end.
                while (!cs.isAfterLast()) {
                    cs.moveToFirst();
                    @SuppressLint("Range") String nid = String.valueOf(cs.getInt(cs.getColumnIndex("id")));
                    insertMsgData(nid, msgs, time, name, cv);
                    cs.moveToNext();
                }

            }

            cs.close();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * bid is a table_users id; its messages are removed first, then its user row. Returns 1 on
     * success and -2 on any exception.
     */
    public int deleteChat(String bid) {

        try {

            String createdel = "delete from " + TABLE_MSGS + " where " + KEY_NAME + " = ?";
            String createdelUser = "delete from " + TABLE_USERS + " where " + KEY_ID + " = ?";

            whDeletedDatabase.execSQL(createdel, new Object[]{bid});
            whDeletedDatabase.execSQL(createdelUser, new Object[]{bid});
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * Callers in this class pass a user id here, because table_msgs.name holds ids. The result is
     * the number of matching rows, or 0 on error.
     */
    public int getTotalCountBranchMsgs(String branchName) {
        try {
            Cursor cs = whDeletedDatabase
                    .rawQuery("select * from table_msgs WHERE name= ?",
                            new String[]{branchName});

            int count = cs.getCount();
            try {

                cs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Looks up by contact name and returns the id of the first matching row, or null when no user
     * matches.
     */
    @SuppressLint("Range")
    public Integer getUserKey(String branchName) {
        Cursor cs = whDeletedDatabase
                .rawQuery(
                        "SELECT * FROM table_users WHERE name= ?",
                        new String[]{branchName});
        Integer key = cs.moveToFirst() && !cs.isAfterLast() ? cs.getInt(cs
                .getColumnIndex(KEY_ID)) : null;
        cs.close();
        return key;
    }


    /**
     * LIMIT 1 with id DESC yields the newest inserted message for the user id. The list therefore
     * holds at most one model, so the duplicate check never drops anything, and it is empty when
     * the user has no messages.
     */
    public ArrayList<DataModel> getLastMessage(String id) {
        ArrayList<DataModel> arrayList = new ArrayList<>();
        try {
            Cursor cs = whDeletedDatabase
                    .rawQuery(
                            " SELECT * FROM table_msgs WHERE name = ? ORDER BY id DESC LIMIT 1;", new String[]{id});

            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    DataModel aModel = new DataModel();
                    @SuppressLint("Range") String type = cs.getString(cs
                            .getColumnIndex(KEY_MSG));
                    aModel.setMsg(type);

                    @SuppressLint("Range") String time = cs.getString(cs
                            .getColumnIndex(KEY_TIME));
                    aModel.setTime(time);


                    if (arrayList.size() == 0)
                        arrayList.add(aModel);
                    else if (!arrayList.get(arrayList.size() - 1).getMsg().equalsIgnoreCase(aModel.getMsg()))
                        arrayList.add(aModel);

                    cs.moveToNext();
                }
                cs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }


    /**
     * Returns the user's messages in the query's row order, dropping any message whose text equals
     * the previously kept one, ignoring case. Example: "hi", "HI", "ok", "hi" gives "hi", "ok",
     * "hi". Rows read before an exception are still returned.
     */
    public ArrayList<DataModel> getData(String id) {
        ArrayList<DataModel> arrayList = new ArrayList<>();
        try {
            Cursor cs = whDeletedDatabase
                    .rawQuery(
                            " SELECT * FROM table_msgs WHERE name = ?", new String[]{id});

            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    DataModel aModel = new DataModel();
                    @SuppressLint("Range") String type = cs.getString(cs
                            .getColumnIndex(KEY_MSG));
                    aModel.setMsg(type);

                    @SuppressLint("Range") String time = cs.getString(cs
                            .getColumnIndex(KEY_TIME));
                    aModel.setTime(time);


                    if(arrayList.size()==0)
                        arrayList.add(aModel);
                    else if(!arrayList.get(arrayList.size()-1).getMsg().equalsIgnoreCase(aModel.getMsg()))
                        arrayList.add(aModel);
                    cs.moveToNext();
                }

            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }


    /**
     * Builds one chat summary per user row that has at least one message and whose name contains
     * neither "Backup" nor "Missed voice", matched case-sensitively. Each model carries the last
     * message text, the message count, the name, the latest time, and the id as userKey.
     */
    public ArrayList<DataModel> getUserData() {

        ArrayList<DataModel> arrayList = new ArrayList<DataModel>();
        try {
            Cursor cs = whDeletedDatabase
                    .rawQuery(
                            " SELECT * FROM table_users;", null);

            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    DataModel aModel = new DataModel();

                    @SuppressLint("Range") String cName = cs.getString(cs
                            .getColumnIndex(KEY_ID));

                    @SuppressLint("Range") int count = getTotalCountBranchMsgs(cs.getString(cs
                            .getColumnIndex(KEY_ID)));

                    if (count == 0) {

                    } else if (cs.getString(cs.getColumnIndex(KEY_NAME)).contains("Backup")
                    || cs.getString(cs.getColumnIndex(KEY_NAME)).contains("Missed voice")) {

                    } else {
                        ArrayList<DataModel> data = getLastMessage(cName);
                        // A count above zero means getLastMessage found a row, so index 0 exists
                        // here.
                        String lastMsg = data.get(0).getMsg();
                        aModel.setMsg(lastMsg);
                        aModel.setCount(String.valueOf(count));
                        @SuppressLint("Range") String name = cs.getString(cs
                                .getColumnIndex(KEY_NAME));
                        aModel.setName(name);
                        @SuppressLint("Range") String time = cs.getString(cs
                                .getColumnIndex(KEY_TIME));
                        aModel.setTime(time);
                        @SuppressLint("Range") String k = cs.getString(cs
                                .getColumnIndex(KEY_ID));
                        aModel.setUserKey(k);
                        arrayList.add(aModel);
                    }
                    cs.moveToNext();
                }
            }
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }


    /**
     * Removes all rows but keeps the tables; with AUTOINCREMENT, new ids continue after the
     * highest ones used before.
     */
    public void clearDb() {

        whDeletedDatabase.delete(TABLE_MSGS, null, null);
        whDeletedDatabase.delete(TABLE_USERS, null, null);
    }


    /**
     * Creates the helper only; no database is opened until open is called.
     */
    public DbAdapter(Context ctx) {
        context = ctx;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * getWritableDatabase creates the tables on first use, or runs onUpgrade after a version
     * change. Returning this allows new DbAdapter(ctx).open().
     */
    public DbAdapter open() {
        whDeletedDatabase = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database, but whDeletedDatabase still points at it, so call open again
     * before running more queries.
     */
    public void close() {
        dbHelper.close();
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DbAdapter.DATABASE_NAME, null,
                    DbAdapter.DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_MSGS);
            db.execSQL(CREATE_TABLE_USERS);

        }

        /**
         * Any upgrade discards all data: both tables are dropped and recreated empty instead of
         * being migrated.
         */
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {
            Log.w("WhatsDeletedDb", "Upgrading database version from "
                    + oldVersion + " to " + newVersion + "!");
            db.execSQL("DROP TABLE IF EXISTS table_msgs");
            db.execSQL("DROP TABLE IF EXISTS table_users");

            onCreate(db);
        }
    }
}
