/*
 * Reads and writes the rows of DBHelper's tables through static methods that share one lazily
 * created DBHelper for the file testDriver.db. Each method obtains the helper through getDH, takes
 * its database from getReadableDatabase and runs parameterised SQL. The user and user_detail
 * tables end up holding a single account, because an insert for a new account first clears the
 * table and a new user also clears user_detail. Push messages are appended one at a time and read
 * or cleared all together, and copyDBFile copies the raw database file into the app's files
 * directory.
 */
package cn.bj.dxh.testdriveruser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.bj.dxh.testdriveruser.bean.PushMessage;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    /**
     * Set by getDH on first use and reassigned by every method to that same instance, so all calls
     * share one database file.
     */
    private static DBHelper helper = null;
    /**
     * Overwritten by each method with the helper's database; as a static it is shared by every
     * caller and thread.
     */
    private static SQLiteDatabase db = null;
    private static Context context = null;

    /**
     * Upserts by account: an existing row for the same account gets the new token, sex and
     * nickname; otherwise both tables are cleared and one fresh row is inserted. Any exception is
     * printed and swallowed, so the caller gets no sign of failure.
     */
    public static void addOrUpdateUser(Context context, User user) {

        try {
            helper = getDH(context);
            db = helper.getReadableDatabase();
            String sql = null;
            String sql0 = " select * from user where account=?";
            Cursor c = db.rawQuery(sql0, new String[] { user.getAccount() });
            Object[] args = null;
            // moveToNext is true when at least one row has this account, which picks the update
            // over the insert.
            if (c.moveToNext()) {
                sql = "update user set token=?,account=?,sex=?,nickname=?"
                        + " where account=?";
                args = new Object[] { user.getToken(), user.getAccount(),
                        user.getSex(), user.getNickname(), user.getAccount() };
            } else {
                // deleteUser empties user_detail too, so storing a different account also drops
                // the previous account's details.
                deleteUser(context);
                sql = "insert into user(token,account,sex,nickname) values(?,?,?,?)";
                args = new Object[] { user.getToken(), user.getAccount(),
                        user.getSex(), user.getNickname() };

            }
            c.close();
            db.execSQL(sql, args);
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert pattern as addOrUpdateUser, but the insert path clears only user_detail. The
     * id_verify and qrcode_id columns are never written here, so they stay null on insert and keep
     * their old values on update.
     */
    public static void addOrUpdateUserDetail(Context context, UserDetail user) {
        try {
            helper = getDH(context);
            db = helper.getReadableDatabase();
            String sql = null;
            String sql0 = " select * from user_detail where account=?";
            Cursor c = db.rawQuery(sql0, new String[] { user.getAccount() });
            Object[] args = null;
            if (c.moveToNext()) {
                sql = "update user_detail set account=?,user_icon_id=?,varify_card=?,varify_license=?,headts=?,"
                        + "card_front_id=?, card_back_id=?,idcard_code=?,real_name=?,driving_id=?  where account=?";
                // Values follow the placeholder order of the update statement: account first, then
                // again last for the where clause.
                args = new Object[] { user.getAccount(),
                        user.getUserIconId(), user.getVarifyCard(),
                        user.getVarifyLicense(), user.getHeadts(),
                        user.getCardFrontId(), user.getCardBackId(),
                        user.getCardCode(), user.getName(),
                        user.getDrivingId(), user.getAccount() };
            } else {
                deleteUserDeatil(context);
                sql = "insert into user_detail(real_name,account,user_icon_id,card_front_id,card_back_id,idcard_code,driving_id,varify_card,varify_license,headts) values(?,?,?,?,?,?,?,?,?,?)";
                // Order matches the insert's column list, which differs from the update's; both
                // arrays must be kept in step when a column is added.
                args = new Object[] { user.getName(), user.getAccount(),
                        user.getUserIconId(), user.getCardFrontId(),
                        user.getCardBackId(), user.getCardCode(),
                        user.getDrivingId(), user.getVarifyCard(),
                        user.getVarifyLicense(), user.getHeadts() };
            }
            c.close();
            db.execSQL(sql, args);
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both user and user_detail; there is no try/catch, so an SQL error reaches the caller,
     * or the catch in addOrUpdateUser when called from there.
     */
    public static void deleteUser(Context context) {
        helper = getDH(context);
        db = helper.getReadableDatabase();
        String sql = "delete from user  ";
        Object[] args = {};
        db.execSQL(sql, args);
        sql = "delete from user_detail  ";
        db.execSQL(sql, args);
        closeDatabase();
    }

    public static void deleteUserDeatil(Context context) {
        helper = getDH(context);
        db = helper.getReadableDatabase();
        String sql = "delete from user_detail  ";
        Object[] args = {};
        db.execSQL(sql, args);
        closeDatabase();
    }

    public static void closeDatabase() {
    }

    /**
     * Returns a new, blank UserDetail rather than null when account is null or empty (without
     * touching the database), when no row matches, or when the query fails. Only the first
     * matching row is read, with column indexes following the select list.
     */
    public static UserDetail getUserDetail(Context context, String account) {
        UserDetail userDetail = new UserDetail();
        if (TextUtils.isEmpty(account))
            return userDetail;
        helper = getDH(context);
        db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            String sql = "select real_name,account,user_icon_id,card_front_id,card_back_id,idcard_code,driving_id,varify_card,varify_license,headts "
                    + " from user_detail where account=?";
            c = db.rawQuery(sql, new String[] { account });

            if (c.moveToNext()) {

                userDetail.setName(c.getString(0));
                userDetail.setAccount(c.getString(1));
                userDetail.setUserIconId(c.getString(2));
                userDetail.setCardFrontId(c.getString(3));
                userDetail.setCardBackId(c.getString(4));
                userDetail.setCardCode(c.getString(5));
                // driving_id, varify_card and varify_license are integer columns; getString
                // returns their text form.
                userDetail.setDrivingId(c.getString(6));
                userDetail.setVarifyCard(c.getString(7));
                userDetail.setVarifyLicense(c.getString(8));
                userDetail.setHeadts(c.getString(9));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return userDetail;
    }

    /**
     * Reads the first row of user with no filter; since inserts clear the table, that is the one
     * stored account. With no row the returned User is blank, never null.
     */
    public static User getUser(Context context) {
        User user = new User();
        helper = getDH(context);
        db = helper.getReadableDatabase();
        Cursor c = null;
        StringBuilder sb = new StringBuilder();
        try {
            String sql = "select id, token,sex,account ,nickname"
                    + "  from user";
            c = db.rawQuery(sql, null);

            if (c.moveToNext()) {
                user.setId(c.getString(0));
                user.setToken(c.getString(1));
                // sex is read with getInt, so a null column yields 0.
                user.setSex(c.getInt(2));
                user.setAccount(c.getString(3));
                user.setNickname(c.getString(4));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return user;
    }

    /**
     * Stores a push message: skiptype in msg_type, skipurl in custom_content.
     */
    public static void addPushMassage(Context context, PushMessage pushMessage) {
        helper = getDH(context);
        db = helper.getReadableDatabase();
        // Rows are only appended; there is no try/catch, so SQL errors propagate to the caller.
        String sql = "insert into push_message(title,desc,msg_type,custom_content) values(?,?,?,?)";
        Object[] args = { pushMessage.getTitle(), pushMessage.getDesc(),
                pushMessage.getSkiptype(), pushMessage.getSkipurl() };
        db.execSQL(sql, args);
        closeDatabase();
    }

    /**
     * Returns every stored message, or an empty list when the table is empty or the query fails.
     * There is no ORDER BY, so the order is whatever SQLite yields.
     */
    public static List<PushMessage> getPushMessage(Context context) {
        List<PushMessage> pushMessages = new ArrayList<PushMessage>();
        helper = getDH(context);
        db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("select id,title,desc,msg_type,custom_content from push_message", null);
            while (c.moveToNext()) {
                PushMessage pushMessage = new PushMessage();
                pushMessage.setId(c.getString(0));
                pushMessage.setTitle(c.getString(1));
                pushMessage.setDesc(c.getString(2));
                // msg_type comes back as text, mirroring how addPushMassage stores skiptype in
                // that column.
                pushMessage.setSkiptype(c.getString(3));
                pushMessage.setSkipurl(c.getString(4));
                pushMessages.add(pushMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            closeDatabase();
        }
        return pushMessages;
    }

    /**
     * Empties push_message in one statement; errors propagate to the caller.
     */
    public static void deletePushMassage(Context context) {

        helper = getDH(context);
        db = helper.getReadableDatabase();
        String sql = "delete  from push_message";
        Object[] args = {};
        db.execSQL(sql, args);

        closeDatabase();
    }

    /**
     * synchronized so concurrent first calls create only one helper. The Context of the first call
     * is the one kept; contexts passed later are ignored.
     */
    public synchronized static DBHelper getDH(Context context) {

        if (helper == null)
            helper = new DBHelper(context, "testDriver.db");

        return helper;
    }

    /**
     * Copies testDriver.db byte for byte from /data/data/<package>/databases to a file of the same
     * name under getFilesDir, replacing any earlier copy because FileOutputStream truncates it. A
     * missing source file surfaces as a FileNotFoundException, an IOException thrown to the
     * caller.
     */
    public static void copyDBFile(Context context) throws IOException {

        File file = new File("/data/data/" + context.getPackageName()
                + "/databases/" + "testDriver.db");
        // 创建保存文件地址
        File saveFile = new File(context.getFilesDir()
                .getAbsolutePath() + "/" + "testDriver.db");
        // 这里创建文件
        saveFile.createNewFile();
        // 输入，输出流建立
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new BufferedOutputStream(new FileOutputStream(saveFile));
            // Copies in 5 KB chunks; read returns -1 at end of file, and only len bytes are
            // written, so the last partial chunk is not padded.
            byte[] b = new byte[5 * 1024];
            int len = 0;
            // 读取文件内容
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            // 内容强制输出
            out.flush();
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }

    }

}
