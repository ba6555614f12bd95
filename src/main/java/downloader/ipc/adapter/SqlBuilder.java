/*
 * Builds SQL text with ? placeholders for INSERT OR REPLACE, UPDATE and DELETE, wrapping table and
 * column names in double quotes. The public helpers append into a shared StringBuilder and return
 * it so calls can chain. Names are pasted in as given and only values become placeholders, so
 * values are bound in the order the SET or insert columns are listed, followed by the WHERE
 * columns.
 */
package downloader.ipc.adapter;

public class SqlBuilder {

    /**
     * Example: table "t" with keys {"a","b"} gives INSERT OR REPLACE INTO "t" ("a","b") VALUES
     * (?,?). The placeholder count follows keys.
     */
    public static String insertSql(String tbl, String[] keys, String[] values) {
        String tblName = "\"" + tbl + "\"";

        StringBuilder command = new StringBuilder("INSERT OR REPLACE INTO ");
        command.append(tblName);
        command.append(" (");
        appendColumnList(command, keys);
        command.append(") VALUES (");
        appendPlaceholders(command, keys.length);
        command.append(')');

        return command.toString();
    }

    /**
     * schema is used verbatim as the statement prefix, and nothing is inserted between it and the
     * quoted table name.
     */
    public static String insertSqlWithSchema(String schema, String tbl, String[] keys) {
        StringBuilder command = new StringBuilder(schema);
        command.append('"').append(tbl).append('"');
        command.append(" (");
        appendColumnList(command, keys);
        command.append(") VALUES (");
        appendPlaceholders(command, keys.length);
        command.append(')');
        return command.toString();
    }

    /**
     * Example: {"id"} gives DELETE FROM "t" WHERE "t"."id"=?. With null or empty whereCols there
     * is no WHERE clause, so the statement matches every row.
     */
    public static String deleteSql(String tbl, String[] whereCols) {
        String tblName = "\"" + tbl + "\"";

        StringBuilder command = new StringBuilder("DELETE FROM ");
        command.append(tblName);
        if (whereCols != null && whereCols.length > 0) {
            command.append(" WHERE ");
            appendWhereEquals(command, tblName, whereCols);
        }

        return command.toString();
    }

    /**
     * Example: keys {"a","b"} and whereCols {"id"} give UPDATE "t" SET "a"=?,"b"=? WHERE
     * "t"."id"=?.
     */
    public static String updateSql(String tbl, String[] keys, String[] whereCols) {
        String tblName = "\"" + tbl + "\"";

        StringBuilder command = new StringBuilder("UPDATE ");
        command.append(tblName);
        command.append(" SET ");

        appendSetClause(command, keys);

        // 如果存在其他条件
        if (whereCols != null && whereCols.length > 0) {
            command.append(" WHERE ");
            appendWhereEquals(command, tblName, whereCols);
        }

        return command.toString();
    }

    /**
     * A count of 3 appends ?,?,? and a count of 0 appends nothing.
     */
    public static StringBuilder appendPlaceholders(StringBuilder command, int count) {
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                command.append("?,");
            } else {
                command.append('?');
            }
        }

        return command;
    }

    /**
     * tableName is appended as given, so callers pass it already quoted, as the builders above do.
     */
    public static StringBuilder appendQualifiedColumn(StringBuilder command, String tableName, String colName) {
        command.append(tableName);
        command.append(".\"").append(colName).append('"');
        return command;
    }

    public static StringBuilder appendQuotedName(StringBuilder command, String name) {
        command.append('"');
        command.append(name);
        command.append('"');
        return command;
    }

    /**
     * Each column is qualified with the table and compared to a placeholder, and the conditions
     * are joined with AND.
     */
    public static StringBuilder appendWhereEquals(StringBuilder command, String tableName, String[] whereColumns) {
        for (int i = 0; i < whereColumns.length; i++) {
            SqlBuilder.appendQualifiedColumn(command, tableName, whereColumns[i]);
            command.append("=?");
            if (i < whereColumns.length - 1) {
                command.append(" AND ");
            }
        }

        return command;
    }

    /**
     * Quotes each key and separates them with commas, with no trailing comma.
     */
    public static StringBuilder appendColumnList(StringBuilder command, String[] keys) {
        final int len = keys.length;
        for (int i = 0; i < len; i++) {
            command.append('"');
            command.append(keys[i]);
            command.append('"');
            if (i < len - 1) {
                command.append(',');
            }
        }
        return command;
    }

    public static StringBuilder appendSetClause(StringBuilder command, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            appendQuotedName(command, keys[i]);
            command.append("=?");
            if (i < keys.length - 1) {
                command.append(',');
            }
        }

        return command;
    }
}
