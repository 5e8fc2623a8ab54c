// Stand-in for xUtils 2 (com.lidroid.xutils), not available here: a WHERE clause whose values
// are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
	private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(null, columnName, op, value);
		return builder;
	}

	WhereBuilder append(String joiner, String columnName, String op, Object value) {
		if (!columnName.matches("\\w+") || !OPS.contains(op.toUpperCase())) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		if (sql.length() > 0) {
			sql.append(' ').append(joiner).append(' ');
		}
		if (value == null) {
			sql.append(columnName).append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(columnName).append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	WhereBuilder and(WhereBuilder other) {
		sql.append(sql.length() > 0 ? " AND (" : "(").append(other.sql).append(')');
		args.addAll(other.args);
		return this;
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
