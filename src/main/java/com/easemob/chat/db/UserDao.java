/*
 * Stores chat contacts in a SQLite table, users, with username as the primary key. saveContactList
 * replaces the whole table with the given list.
 */
package com.easemob.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.domain.User;

import java.util.List;

/**
 * 联系人存库
 */
public class UserDao {

	private static final String TABLE = "users";
	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		// The schema is version 1, and onUpgrade does nothing.
		helper = new SQLiteOpenHelper(context, "chat_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存好友列表（替换旧的） */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every existing row is deleted first, so contacts missing from the new list disappear. An
		// empty list leaves the table empty.
		db.delete(TABLE, null, null);
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			values.put("header", user.getHeader());
			// Because username is the primary key, replace keeps only the last of any duplicate
			// usernames in the list.
			db.replace(TABLE, null, values);
		}
	}
}
