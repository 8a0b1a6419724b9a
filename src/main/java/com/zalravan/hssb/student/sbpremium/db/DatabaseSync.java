/*
 * Each start method runs upload() or download() on a new thread and posts one message to the
 * caller's handler, with reply[0] as what and reply[1] as arg1. Database work is done under the
 * DatabaseUtil instance's monitor. The lock is released during the HTTP request, so the upload
 * sends a snapshot taken before the request. post() sends JSON to ServiceCommon.API_URL, so the
 * server address must be set before a sync starts. On any exception, the error is logged and
 * stored in ErrorData, and the failure code is posted.
 */
package com.zalravan.hssb.student.sbpremium.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.ErrorData;
import com.zalravan.hssb.student.sbpremium.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Sync of the local database with the server, each run on its own thread. Upload: the rows of the
 * study tables with crud 'C' or 'R' go to the server, then their crud is cleared; the handler gets
 * 220, or 221 on failure. Download: the server's rows changed since the local last update are
 * inserted or replaced and sync_info records the time; 210, or 211 on failure. Either answers 223
 * with arg1 = a stored customer the server no longer knows, and then changes nothing.
 */
public class DatabaseSync {

	private static final String TAG = "[DatabaseSync]";
	/**
	 * Applies to both connecting and reading, so one request can wait up to about 20 s.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/** The tables whose rows the study writes with crud 'C'. */
	private static final String[] UPLOAD_TABLES = { "sbm_study_result", "sbm_study_word_detail", "sbm_study_sentence_detail",
			"sbm_study_pa_sentence_detail", "sbm_study_exam_detail", "sbm_study_record_detail", "sbm_study_book_warning",
			"sbm_study_review" };

	private final Context mContext;

	public DatabaseSync(Context context) {
		// Keeps the application context, so a worker thread does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	public void uploadSyncStart(Handler handler) {
		uploadSyncStart(handler, false, false);
	}

	/** The two flags (callers pass true, false and true, true) change nothing in the upload. */
	public void uploadSyncStart(final Handler handler, boolean flag1, boolean flag2) {
		new Thread("uploadSync") {
			public void run() {
				int[] reply;
				try {
					reply = upload();
				} catch (Exception e) {
					Log.e(TAG, "upload " + e);
					ErrorData.setErrorMsg(ErrorData.ERROR_UPLOAD_SYNC, e);
					reply = new int[] { 221, 0 };
				}
				// The handler must not be null. arg1 holds the unknown customer's number for 223,
				// and 0 otherwise.
				handler.obtainMessage(reply[0], reply[1], 0).sendToTarget();
			}
		}.start();
	}

	public void downloadSyncStart(final Handler handler, final int customerNo) {
		new Thread("downloadSync") {
			public void run() {
				int[] reply;
				try {
					reply = download(customerNo);
				} catch (Exception e) {
					Log.e(TAG, "download " + e);
					ErrorData.setErrorMsg(ErrorData.ERROR_DOWNLOAD_SYNC, e);
					reply = new int[] { 211, 0 };
				}
				handler.obtainMessage(reply[0], reply[1], 0).sendToTarget();
			}
		}.start();
	}

	private int[] upload() throws Exception {
		DatabaseUtil util = DatabaseUtil.getInstance(mContext);
		JSONObject tables = new JSONObject();
		JSONArray customers = new JSONArray();
		synchronized (util) {
			SQLiteDatabase db = util.getDatabase();
			for (DatabaseData.LoginCustomer customer : util.selectLoginCustomer()) {
				// Every stored customer is sent, so the server can name one it no longer knows
				// (result 1).
				customers.put(customer.mCustomerNo);
			}
			for (String table : UPLOAD_TABLES) {
				try (Cursor c = db.rawQuery(String.format(Locale.US, DatabaseDefine.SELECT_TABLE_SYNC, table), null)) {
					JSONArray rows = new JSONArray();
					while (c.moveToNext()) {
						rows.put(toJson(c));
					}
					// Tables with no pending rows are left out, so the clearing step below visits
					// only the rows actually sent.
					if (rows.length() > 0) tables.put(table, rows);
				}
			}
		}
		JSONObject reply = post("sync/upload", new JSONObject().put("customers", customers).put("tables", tables));
		// Returns 223 before clearing anything, so the rows stay pending for the next upload.
		if (reply.optInt("result", -1) == 1) {
			return new int[] { 223, reply.getInt("customer_no") };
		}
		// A missing result, or any value other than 0 or 1, becomes an exception and is reported
		// as 221.
		if (reply.optInt("result", -1) != 0) {
			throw new IllegalStateException("upload refused");
		}
		synchronized (util) {
			SQLiteDatabase db = util.getDatabase();
			for (Iterator<String> it = tables.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray rows = tables.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// Each row is matched on customer_no, product_no, study_unit_code and
					// re_study_cnt. A row without one of these makes getInt or getString throw,
					// which reports 221 even though the server has accepted the data.
					db.execSQL(String.format(Locale.US, DatabaseDefine.UPDATE_TABLE_CRUD_CLEAR, table, "", row.getInt("customer_no"),
							row.getInt("product_no"), DatabaseUtil.q(row.getString("study_unit_code")), row.getInt("re_study_cnt")));
				}
			}
		}
		return new int[] { 220, 0 };
	}

	private int[] download(int customerNo) throws Exception {
		DatabaseUtil util = DatabaseUtil.getInstance(mContext);
		JSONObject since = new JSONObject();
		synchronized (util) {
			SQLiteDatabase db = util.getDatabase();
			// sbm_sync_tables lists what to fetch. Tables it names that do not exist locally are
			// skipped.
			try (Cursor c = db.rawQuery("SELECT table_name, sync_kind, maxdt_column FROM sbm_sync_tables", null)) {
				while (c.moveToNext()) {
					String table = c.getString(0);
					if (!hasTable(db, table)) continue;
					// Picks the query: empty when maxdt_column is not last_update_dt; the whole
					// table when sync_kind is 0; a customer-specific query for sbm_study_result;
					// otherwise the table filtered by customerNo. For example, sync_kind 1 on
					// table "x" uses SELECT_LAST_UPDATE_DT_WHERE with "x" and customerNo.
					String sql = !"last_update_dt".equals(c.getString(2)) ? null
							: c.getInt(1) == 0 ? String.format(Locale.US, DatabaseDefine.SELECT_LAST_UPDATE_DT, table)
							: "sbm_study_result".equals(table) ? String.format(Locale.US, DatabaseDefine.SELECT_LAST_UPDATE_DT_FOR_STUDY_RESULT, customerNo)
							: String.format(Locale.US, DatabaseDefine.SELECT_LAST_UPDATE_DT_WHERE, table, customerNo);
					// "" when there is no query, no row or a NULL value.
					since.put(table, sql == null ? "" : firstString(db, sql));
				}
			}
		}
		JSONObject reply = post("sync/download", new JSONObject().put("customer_no", customerNo).put("since", since));
		if (reply.optInt("result", -1) == 1) {
			return new int[] { 223, reply.getInt("customer_no") };
		}
		// Any result other than 1 goes on to apply the tables. A reply without "tables" throws and
		// ends as 211.
		JSONObject tables = reply.getJSONObject("tables");
		synchronized (util) {
			SQLiteDatabase db = util.getDatabase();
			// One transaction covers the plan delete, every row and sync_info. If anything fails,
			// all of it is rolled back, so the next download asks from the same point.
			db.beginTransaction();
			try {
				if (tables.has("tb_studyplan")) {
					// Old plan rows are removed only when the server has sent a tb_studyplan set.
					db.execSQL(String.format(Locale.US, DatabaseDefine.DELETE_RECENT_STUDY_PLAN_BEFORE_30_DAY, customerNo));
				}
				for (Iterator<String> it = tables.keys(); it.hasNext();) {
					String table = it.next();
					if (!hasTable(db, table)) continue;
					JSONArray rows = tables.getJSONArray(table);
					for (int i = 0; i < rows.length(); i++) {
						apply(db, table, rows.getJSONObject(i), customerNo);
					}
				}
				// Records the server's time when the reply has one, and the device's time
				// otherwise.
				db.execSQL(String.format(Locale.US, DatabaseDefine.INSERT_SYNC_INFO, DatabaseUtil.q(reply.optString("server_time", DatabaseUtil.now()))));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return new int[] { 210, 0 };
	}

	/** A server row: the customer's own row is updated in place (it holds the login), the others inserted or replaced. */
	private static void apply(SQLiteDatabase db, String table, JSONObject row, int customerNo) throws Exception {
		ArrayList<String> columns = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> sets = new ArrayList<>();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String column = it.next();
			Object value = row.get(column);
			// JSON null becomes NULL, numbers go in unquoted, and anything else, booleans
			// included, goes through DatabaseUtil.q. For example, {a:1, c:null} gives columns "a,
			// c", values "1, NULL" and sets "a = 1, c = NULL".
			String sqlValue = value == JSONObject.NULL ? "NULL" : value instanceof Number ? value.toString() : DatabaseUtil.q(value.toString());
			columns.add(column);
			values.add(sqlValue);
			sets.add(column + " = " + sqlValue);
		}
		if ("sbm_customer".equals(table)) {
			// sbm_customer rows are always applied to customerNo's row, whatever customer key the
			// row itself carries.
			db.execSQL(String.format(Locale.US, DatabaseDefine.UPDATE_TABLE_SYNC, table, String.join(", ", sets), customerNo));
		} else {
			db.execSQL(String.format(Locale.US, DatabaseDefine.COMMON_TABLE_INSERT, table, String.join(", ", columns), String.join(", ", values)));
		}
	}

	private static boolean hasTable(SQLiteDatabase db, String table) {
		// Binds the name as a parameter, so the table name needs no quoting.
		try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", table })) {
			return c.moveToFirst();
		}
	}

	private static String firstString(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		}
	}

	private static JSONObject toJson(Cursor c) throws Exception {
		JSONObject row = new JSONObject();
		for (int i = 0; i < c.getColumnCount(); i++) {
			// Integers are read as long and floats as double. Any other type, text included, is
			// read through getString.
			switch (c.getType(i)) {
				case Cursor.FIELD_TYPE_NULL: row.put(c.getColumnName(i), JSONObject.NULL); break;
				case Cursor.FIELD_TYPE_INTEGER: row.put(c.getColumnName(i), c.getLong(i)); break;
				case Cursor.FIELD_TYPE_FLOAT: row.put(c.getColumnName(i), c.getDouble(i)); break;
				default: row.put(c.getColumnName(i), c.getString(i)); break;
			}
		}
		return row;
	}

	private static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServiceCommon.API_URL + path).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A non-200 status fails the whole run without reading the response body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// read returns -1 at the end, which stops the loop. The body is decoded only once
				// it is complete, so a multi-byte UTF-8 character split across two reads is still
				// decoded correctly.
				for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
				return new JSONObject(buf.toString("UTF-8"));
			}
		} finally {
			// Runs on success and on failure, so the connection is always released.
			conn.disconnect();
		}
	}
}
