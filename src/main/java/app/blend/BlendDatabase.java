/*
 * Keeps two SQLite tables of downloadable items, one for blend backgrounds and one for overlays,
 * and maps their rows to and from the model objects. Rows are inserted per item, and their thumb
 * and image fields are updated by item id, with an image update also marking the row as
 * downloaded. The list methods read the rows back, either all rows with a non-zero item id or only
 * rows marked downloaded. Every method goes through the one shared database field.
 */
package app.blend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;

import java.util.ArrayList;

public class BlendDatabase extends SQLiteOpenHelper {

	/**
	 * Passed to the helper's constructor as the schema version; onCreate runs only when the
	 * database file does not exist yet.
	 */
	private static int dbVersion = 1;
	private static final String db_name = "BlenderPhotoEditor";
	private static final String tb_blenderInfo = "blenderInfo";
	private static final String tb_overlayInfo = "overlayInfo";
	private static final String createBlenderSql = "CREATE TABLE blenderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,blenderId INTEGER ,blenderThumb TEXT ,blenderImage TEXT ,downloaded INTEGER)";
	private static final String createOverlaySql = "CREATE TABLE overlayInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,overlayId INTEGER ,overlayThumb TEXT ,overlayImage TEXT ,downloaded INTEGER)";
	/**
	 * Opened for writing in the constructor and later replaced by each list method with the
	 * readable handle. Inserts and updates then go through whichever handle was set last.
	 */
	SQLiteDatabase database;

	public BlendDatabase(Context context) {
		super(context, db_name, null, dbVersion);
		// Opening the database here creates the file, and runs onCreate if needed, as soon as the
		// helper is constructed.
		database = getWritableDatabase();
	}

	/**
	 * Each call adds a new row. Nothing makes blenderId unique, so inserting the same id twice
	 * gives two rows: both are listed and both change on an update.
	 */
	public void insertBlend(BlendBG blender) {
		ContentValues values = new ContentValues();
		values.put("blenderId", blender.getId());
		values.put("blenderThumb", blender.getThumb());
		values.put("blenderImage", blender.getImage());
		// The boolean is stored as 1 or 0, which the read methods turn back into true only for
		// exactly 1.
		values.put("downloaded", blender.isDownloaded() ? 1 : 0);
		database.insert(tb_blenderInfo, null, values);
	}

	public void insertOverlay(Overlay overlay) {
		ContentValues values = new ContentValues();
		values.put("overlayId", overlay.getId());
		values.put("overlayThumb", overlay.getThumb());
		values.put("overlayImage", overlay.getImage());
		values.put("downloaded", overlay.isDownloaded() ? 1 : 0);
		database.insert(tb_overlayInfo, null, values);
	}

	public ArrayList getBlendBGList() {
		database = getReadableDatabase();
		ArrayList blenders = new ArrayList();
		Cursor cursor = database.rawQuery("SELECT * FROM " + tb_blenderInfo, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list comes back.
        cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Rows whose blenderId reads as 0 are left out of the list.
			if (cursor.getInt(cursor.getColumnIndex("blenderId")) != 0) {
				BlendBG blender = new BlendBG();
				blender.setId(cursor.getInt(cursor.getColumnIndex("blenderId")));
				blender.setThumb(cursor.getString(cursor
						.getColumnIndex("blenderThumb")));
				blender.setImage(cursor.getString(cursor
						.getColumnIndex("blenderImage")));
				blender.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")) == 1);
				blenders.add(blender);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return blenders;
	}

	/**
	 * Unlike getBlendBGList, rows with id 0 are not filtered out here.
	 */
	public ArrayList loadDownloadedBlends() {
		database = getReadableDatabase();
		ArrayList blenders = new ArrayList();
		// The quoted '1' is compared against a column declared INTEGER, so SQLite converts it and
		// matches rows that store the number 1.
		Cursor cursor = database.rawQuery("SELECT * FROM " + tb_blenderInfo + " where downloaded='1'", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BlendBG blender = new BlendBG();
			blender.setId(cursor.getInt(cursor.getColumnIndex("blenderId")));
			blender.setThumb(cursor.getString(cursor
					.getColumnIndex("blenderThumb")));
			blender.setImage(cursor.getString(cursor
					.getColumnIndex("blenderImage")));
			blender.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")) == 1);
			blenders.add(blender);
			cursor.moveToNext();
		}
		cursor.close();
		return blenders;
	}

	public ArrayList getOverlayList() {
		database = getReadableDatabase();
		ArrayList overlays = new ArrayList();
		Cursor cursor = database.rawQuery("SELECT * FROM " + tb_overlayInfo, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// As in the blend list, overlay rows whose id reads as 0 are skipped.
			if (cursor.getInt(cursor.getColumnIndex("overlayId")) != 0) {
				Overlay overlay = new Overlay();
				overlay.setId(cursor.getInt(cursor.getColumnIndex("overlayId")));
				overlay.setThumb(cursor.getString(cursor.getColumnIndex("overlayThumb")));
				overlay.setImage(cursor.getString(cursor.getColumnIndex("overlayImage")));
				overlay.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")) == 1);
				overlays.add(overlay);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return overlays;
	}

	public ArrayList loadDownloadedOverlays() {
		database = getReadableDatabase();
		ArrayList overlays = new ArrayList();
		// Matches the value written by updateOverlayImage, and rows inserted with downloaded set
		// to 1.
		Cursor cursor = database.rawQuery("SELECT * FROM " + tb_overlayInfo + " where downloaded='1'", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Overlay overlay = new Overlay();
			overlay.setId(cursor.getInt(cursor.getColumnIndex("overlayId")));
			overlay.setThumb(cursor.getString(cursor.getColumnIndex("overlayThumb")));
			overlay.setImage(cursor.getString(cursor.getColumnIndex("overlayImage")));
			overlay.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")) == 1);
			overlays.add(overlay);
			cursor.moveToNext();
		}
		cursor.close();
		return overlays;
	}

	public void updateBlenderThumb(int blenderId, String blenderThumb) {
		ContentValues values = new ContentValues();
		values.put("blenderThumb", blenderThumb);
		// The id is concatenated into the where clause. res is the number of rows changed, 0 when
		// no row has that id and more than 1 when there are duplicates.
		int res = database.update(tb_blenderInfo, values,
				"blenderId=" + blenderId, null);
		Log.i("database", blenderId + " - " + blenderThumb + " -> " + res);
	}

	public void updateBlenderImage(int blenderId, String blenderImage) {
		ContentValues values = new ContentValues();
		values.put("blenderImage", blenderImage);
		// Setting the image also marks the row as downloaded, so it shows up in
		// loadDownloadedBlends from then on.
		values.put("downloaded", "1");
		int res = database.update(tb_blenderInfo, values,
				"blenderId=" + blenderId, null);
		Log.i("database", blenderId + " - " + blenderImage + " -> " + res);
	}

	public void updateOverlayThumb(int overlayId, String overlayThumb) {
		ContentValues values = new ContentValues();
		values.put("overlayThumb", overlayThumb);
		int res = database.update(tb_overlayInfo, values,
				"overlayId=" + overlayId, null);
		Log.i("database", overlayId + " - " + overlayThumb + " -> " + res);
	}

	public void updateOverlayImage(int overlayId, String overlayImage) {
		ContentValues values = new ContentValues();
		values.put("overlayImage", overlayImage);
		// As with blends, storing an overlay image flags the row as downloaded.
		values.put("downloaded", "1");
		int res = database.update(tb_overlayInfo, values,
				"overlayId=" + overlayId, null);
		Log.i("database", overlayId + " - " + overlayImage + " -> " + res);
	}

	/**
	 * Runs once, when the database file is first created; both tables are built here together.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createBlenderSql);
		db.execSQL(createOverlaySql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
