// Stand-in for xUtils 2 (com.lidroid.xutils), not available here: a small ORM over Android's SQLite.
// One table per entity class (TableUtils.getTableName), its public fields as columns, "id" as key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores and reads entities through Android's SQLite, with a table made on first save, but its
 * columns are only an entity's public int, boolean and String fields, where xUtils also maps
 * non-public fields and types such as long, double and Date, so a field of those kinds is neither
 * stored nor read back in this stub.
 */
public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private final SQLiteDatabase database;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (once per file name) the database; an existing file of another version is handed to
	 * the listener before the new version is stored.
	 */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		DbUtils dbUtils = INSTANCES.get(dbName);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName,
					Context.MODE_PRIVATE, null));
			INSTANCES.put(dbName, dbUtils);
		}
		int oldVersion = dbUtils.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				dbUpgradeListener.onUpgrade(dbUtils, oldVersion, dbVersion);
			}
			dbUtils.database.setVersion(dbVersion);
		}
		return dbUtils;
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(TableUtils.getTableName(entityType)).append(" (");
		List<String> defs = new ArrayList<String>();
		for (Field field : TableUtils.getColumns(entityType)) {
			if ("id".equals(field.getName())) {
				defs.add(0, "id INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				defs.add(field.getName() + " " + TableUtils.getSqlType(field.getType()));
			}
		}
		for (int i = 0; i < defs.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(defs.get(i));
		}
		execNonQuery(sql.append(')').toString());
	}

	/**
	 * id 0: inserts the row and sets the new id on the entity; otherwise replaces the row with that id.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			ContentValues values = toValues(entity);
			Field idField = getIdField(entity.getClass());
			if (idField != null && idField.getInt(entity) == 0) {
				values.remove("id");
				idField.set(entity, (int) database.insertOrThrow(TableUtils.getTableName(entity.getClass()), null, values));
			} else {
				database.replaceOrThrow(TableUtils.getTableName(entity.getClass()), null, values);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes all columns but id of the entity to every row that matches. */
	public void update(Object entity, WhereBuilder whereBuilder) throws DbException {
		if (!tableExists(entity.getClass())) {
			return;
		}
		try {
			ContentValues values = toValues(entity);
			values.remove("id");
			database.update(TableUtils.getTableName(entity.getClass()), values, whereBuilder.getSql(),
					whereBuilder.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableExists(entityType)) {
			return;
		}
		try {
			database.delete(TableUtils.getTableName(entityType), whereBuilder.getSql(), whereBuilder.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (!tableExists(entityType)) {
			return;
		}
		try {
			database.delete(TableUtils.getTableName(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Null when nothing matches. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, null);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		ArrayList<T> result = new ArrayList<T>();
		Class<?> entityType = selector.getEntityType();
		if (!tableExists(entityType)) {
			return result;
		}
		WhereBuilder where = selector.getWhere();
		Cursor cursor = null;
		try {
			cursor = database.query(TableUtils.getTableName(entityType), null,
					where == null ? null : where.getSql(), where == null ? null : where.getArgs(),
					null, null, null, limit);
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> columns = TableUtils.getColumns(entityType);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						readColumn(cursor, index, field, entity);
					}
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private boolean tableExists(Class<?> entityType) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { TableUtils.getTableName(entityType) });
			return cursor.moveToFirst();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static Field getIdField(Class<?> entityType) {
		for (Field field : TableUtils.getColumns(entityType)) {
			if ("id".equals(field.getName()) && field.getType() == int.class) {
				return field;
			}
		}
		return null;
	}

	private static ContentValues toValues(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : TableUtils.getColumns(entity.getClass())) {
			String name = field.getName();
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	private static void readColumn(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else {
			field.set(entity, cursor.getInt(index));
		}
	}
}
