// Stand-in for xUtils 2 (com.lidroid.xutils), not available here: table naming and the column
// mapping of an entity (its public non-static fields; field "id" is the auto-increment key).
package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TableUtils {

	public static String getTableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	/** Fields stored as columns, or an empty list for a type that has none. */
	public static List<Field> getColumns(Class<?> entityType) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : entityType.getFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && getSqlType(field.getType()) != null) {
				columns.add(field);
			}
		}
		return columns;
	}

	/** SQLite column type for a Java field type; null for types not stored. */
	public static String getSqlType(Class<?> type) {
		if (type == int.class || type == boolean.class) {
			return "INTEGER";
		}
		return type == String.class ? "TEXT" : null;
	}
}
