// Stand-in for xUtils 2 (com.lidroid.xutils), not available here: a WHERE clause whose values
// are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		// Null gives IS NULL for any op; xUtils 2 gives IS NOT NULL for !=.
		if (value == null) {
			builder.sql.append(columnName).append(" IS NULL");
		} else {
			builder.sql.append(columnName).append(' ').append(op).append(" ?");
			builder.args.add(String.valueOf(value));
		}
		return builder;
	}

	WhereBuilder and(WhereBuilder other) {
		sql.append(" AND (").append(other.sql).append(')');
		args.addAll(other.args);
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
