/*
 * Keeps accounts that have logged in, in one SQLite table keyed by account with a growing
 * login_order counter. saveAccount updates an existing row or inserts a new one and gives it the
 * next order number each time. The list methods filter on the visitor flag and password and return
 * rows in ascending login_order, so the last entry is the latest login. Each method opens and
 * closes its own database handle, and an empty result comes back as null, not as an empty list.
 */
package com.zalrinex.sdk.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号，保存在 SQLite 中。列表按登录先后排序，最后一条是最近登录的账号；没有账号时返回 null。
 */
public class AccountDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "accounts";

    public AccountDatabase(Context context) {
        // Database file and schema version 1, whose table onCreate builds.
        super(context, "maya_accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, so each account has at most one row; visitor holds 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, user_name TEXT, password TEXT,"
                + " visitor INTEGER, login_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存一次登录：新账号插入，旧账号更新登录顺序；密码为空时保留已保存的密码。
     */
    public void saveAccount(AccountRecord record) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_name", record.getUserName());
        // The next order is the current maximum plus one, or 1 on an empty table; orders 1, 2 and
        // 5 give 6. Saving an account again moves it to the end of every list.
        values.put("login_order",
                DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(login_order), 0) + 1 FROM " + TABLE, null));
        // The password goes in only when non-empty, so an update for a login without a password
        // keeps the stored one.
        if (!TextUtils.isEmpty(record.getPassword())) {
            values.put("password", record.getPassword());
        }
        // Update first; zero changed rows means the account is new and must be inserted.
        if (db.update(TABLE, values, "account = ?", new String[]{record.getAccount()}) == 0) {
            values.put("account", record.getAccount());
            // New rows store "" instead of null for a missing password; the password = '' and !=
            // '' filters depend on this, because a NULL password would match neither.
            values.put("password", record.getPassword() == null ? "" : record.getPassword());
            // The visitor flag is written only on insert, so an existing row keeps the flag it was
            // created with.
            values.put("visitor", record.isVisitor() ? 1 : 0);
            db.insert(TABLE, null, values);
        }
        db.close();
    }

    /**
     * 有密码的正式账号
     */
    public List<AccountRecord> getAccountList(Context context) {
        // Rows with visitor 0 and a non-empty password.
        return query("visitor = 0 AND password != ''");
    }

    /**
     * 其他账号：游客账号和无密码的手机账号
     */
    public List<AccountRecord> getOtherAccountList(Context context) {
        // Together with getAccountList, this covers every row saveAccount writes, each in exactly
        // one of the two lists.
        return query("visitor = 1 OR password = ''");
    }

    public List<AccountRecord> getVisitorAccounts(Context context) {
        return query("visitor = 1");
    }

    public List<AccountRecord> getAllAccounts(Context context) {
        return query(null);
    }

    private List<AccountRecord> query(String where) {
        SQLiteDatabase db = getReadableDatabase();
        // The column order matches the AccountRecord constructor, and rows are sorted by
        // login_order ascending.
        Cursor cursor = db.query(TABLE, new String[]{"user_name", "account", "password", "visitor"}, where, null,
                null, null, "login_order");
        List<AccountRecord> list = new ArrayList<AccountRecord>();
        while (cursor.moveToNext()) {
            // Indexes follow the column array above; visitor 1 maps to true and anything else to
            // false.
            list.add(new AccountRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3) == 1));
        }
        cursor.close();
        db.close();
        // Callers must check for null, since no rows gives null instead of an empty list.
        return list.isEmpty() ? null : list;
    }
}
