/*
 * Defines the SQLite schema for the app's local store: a user table with login token and profile
 * fields, a user_detail table with identity and license fields keyed by account, and a
 * push_message table. SQLiteOpenHelper calls onCreate the first time the database is opened and
 * onUpgrade when the stored version is below VERSION.
 */
package cn.bj.dxh.testdriveruser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bj.dxh.testdriveruser.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate, so the tables below are not rebuilt for current installs.
     */
    public static final int VERSION = 3;

    public DBHelper(Context context, String DBNAME) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user(id integer PRIMARY KEY AUTOINCREMENT,"
                + "account varchar(20), " + "token varchar(30) , "
                + "nickname varchar(20), sex integer )");

        db.execSQL("create table user_detail(id integer PRIMARY KEY AUTOINCREMENT,"
                + "account varchar(20), "
                + "real_name varchar(20),"
                + "id_verify integer,"
                + "driving_id integer, "
                + "user_icon_id varchar(20),"
                + "card_front_id varchar(20),"
                + "card_back_id varchar(20),"
                + "qrcode_id varchar(20),"
                + "idcard_code varchar(20),"
                + "varify_card integer,"
                + "varify_license integer," + "headts varchar(20)" + ")");

        db.execSQL("create table push_message(id integer PRIMARY KEY AUTOINCREMENT,"
                + "title varchar(60)," + "desc varchar(100),"
                + "msg_type int," + "custom_content varchar(20))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; existing tables and their rows are left exactly as they are for any version
        // change.
        Log.i("==", " onUpgrade db");
    }

    public static final int GW_TYPE = 1;
    public static final int GN_TYPE = 2;

}
