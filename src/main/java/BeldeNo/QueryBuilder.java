/*
 * Turns a parsed query into a URL parameter string that starts with "?" and holds sysparm_ pairs,
 * each ended by "&". buildQuery drives the work: processColumns maps selected columns and
 * aggregates through the table schema, collectGroupBy and buildHaving add grouping,
 * appendCondition renders the WHERE tree into a "^"-joined filter, and appendOrderBy adds ORDERBY
 * terms to that filter before limit and offset are appended. buildTableQuery is a second path that
 * filters a table listing on sys_updated_on only. Schemas must be registered under the lowercased
 * table name before building, and groupByColumns, stats and queryable keep their contents between
 * calls on one instance.
 */
package BeldeNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class QueryBuilder {
    private Request request;
    /**
     * Keyed by lowercased table name; processColumns, appendCondition and appendOrderBy look up
     * the request's table here, while appendDefaultOrder walks every entry.
     */
    private final Hashtable<String, TableSchema> schemas = new Hashtable<>();
    /**
     * When positive, caps the page so offset plus limit stays within it; zero or less means no
     * cap.
     */
    private int maxRows;
    private int limit;
    private int offset;
    /**
     * Starts true and is only ever cleared, by splitLikePattern when a LIKE pattern cannot be
     * rewritten; after that appendCondition returns true for every later comparison.
     */
    private boolean queryable = true;
    /**
     * After processColumns, holds only the schema columns the select list did not name, mapped
     * from lowercased name to projection or internal name.
     */
    private HashMap<String, String> fieldAliases;
    private ArrayList<String> columnNames;
    /**
     * Maps a parameter name such as sysparm_count or sysparm_sum_fields to the values joined into
     * it.
     */
    private HashMap<String, ArrayList<String>> aggregates;
    private final ArrayList<String> groupByColumns = new ArrayList<>();
    /**
     * Filled by processColumns with keys such as stats_count or stats_sum_price, each mapped to
     * the aggregate's alias or, without one, its function name.
     */
    public final HashMap<String, String> stats = new HashMap<>();

    public QueryBuilder(Request request) {
        this.request = request;
    }

    /**
     * Registers the schema under the query's own lowercased table name, so a single-table query
     * needs no addSchema call.
     */
    public QueryBuilder(Query request, TableSchema schema) {
        this.request = request;
        this.addSchema(request.getTableName().toLowerCase(), schema);
    }

    public void addSchema(String name, TableSchema schema) {
        this.schemas.put(name, schema);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getLimit() {
        // Example: limit 100, maxRows 250, offset 200 gives min(100, 50) = 50; an offset at or
        // past maxRows gives zero or a negative value.
        if (this.maxRows > 0) {
            return Math.min(this.limit, this.maxRows - this.offset);
        } else {
            return this.limit;
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String buildQuery(Query q) throws QueryException {
        StringBuilder req = new StringBuilder("?");
        NodeList items = q.getSelectItems();
        // Columns and aggregates are processed unless the select list is exactly one wildcard.
        if (!(items.get(0) instanceof Wildcard) || items.size() != 1) {
            this.processColumns(items);
            // Since processColumns removes each selected column from fieldAliases, sysparm_fields
            // is sent only when at least one schema column was left unselected; a joined list of
            // 1600 characters or more is also left out.
            if (this.columnNames.size() > 0 && this.fieldAliases.size() > 0) {
                String fields = StringUtil.join(",", this.columnNames);
                if (fields.length() < 1600) {
                    req.append("sysparm_fields=").append(fields).append("&");
                }
            }

            // Each aggregate becomes its own pair, e.g. COUNT(a) and SUM(b) give
            // sysparm_count=true& and sysparm_sum_fields= followed by b's internal name and &.
            Enumeration keys = StringUtil.keys(this.aggregates);

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                req.append(key).append("=").append(StringUtil.join(",", this.aggregates.get(key))).append("&");
            }
        }

        // Group-by names are added to the shared list, so a second build on the same instance
        // keeps the first query's columns too.
        this.collectGroupBy(q);
        if (this.groupByColumns.size() > 0) {
            req.append("sysparm_group_by=").append(StringUtil.join(",", this.groupByColumns)).append("&");
            StringBuilder having = new StringBuilder();
            // The HAVING clause is sent only when buildHaving reports success and produced text; a
            // clause that contains OR or NOT is skipped.
            if (this.buildHaving(q, having) && having.length() > 0) {
                req.append("sysparm_having=").append(StringUtil.urlEncode(having.toString())).append("&");
            }
        }

        String filter = StringUtil.coalesce(this.buildFilter(q), "");
        StringBuilder sb = new StringBuilder();
        sb.append(filter);
        // ORDER BY terms go into the same buffer, joined to the filter by "^", so both travel
        // URL-encoded inside one sysparm_query value.
        this.appendOrderBy(q, sb);
        if (sb.length() > 0) {
            req.append("sysparm_query=");
            req.append(StringUtil.urlEncode(sb.toString()));
            req.append("&");
        }

        // sysparm_limit is always sent, even when zero; sysparm_offset only when the offset is
        // nonzero.
        req.append("sysparm_limit").append("=").append(this.getLimit()).append("&");
        if (this.offset != 0) {
            req.append("sysparm_offset").append("=").append(this.offset).append("&");
        }

        return req.toString();
    }

    protected void processColumns(NodeList<SelectItem> items) throws QueryException {
        this.fieldAliases = new HashMap<>();
        this.columnNames = new ArrayList<>();
        this.aggregates = new HashMap<>();
        // The request's table must have a schema under its lowercased name; fieldAliases is
        // rebuilt from every named column on each call.
        TableSchema schema = this.schemas.get(this.request.getTableName().toLowerCase());
        for (Column column : schema.getColumns()) {
            if (!StringUtil.isNullOrEmpty(column.getName())) {
                this.fieldAliases.put(column.getName().toLowerCase(), StringUtil.coalesce(column.getProperty("other:projection"), column.getProperty("other:internalname")));
            }
        }

        for (Object item : items) {
            if (item instanceof ColumnRef) {
                String colname = ((ColumnRef) item).getName().toLowerCase();
                // Columns missing from the schema, and repeats of one already consumed, are
                // skipped without error.
                if (this.fieldAliases.containsKey(colname.toLowerCase())) {
                    String key = colname;
                    String alias = this.fieldAliases.get(colname);
                    // Removing the entry both stops a repeated column from being added twice and
                    // leaves only unselected columns behind for buildQuery.
                    this.fieldAliases.remove(colname);
                    if (!StringUtil.isNullOrEmpty(alias)) {
                        key = alias.toLowerCase();
                    }

                    if (!this.columnNames.contains(key)) {
                        this.columnNames.add(key);
                    }
                }
                continue;
            }

            if (item instanceof FunctionCall) {
                FunctionCall agg = (FunctionCall) item;
                String func = agg.getName().toLowerCase();
                boolean isCount = func.equals("count");
                // COUNT maps to sysparm_count and any other function f to sysparm_f_fields, e.g.
                // sum to sysparm_sum_fields.
                String key = "sysparm_" + func + (isCount ? "" : "_fields");
                ArrayList<String> cl;
                // The key is registered before the argument checks, so an aggregate whose single
                // argument is not a column reference still yields its key with an empty list.
                if (!this.aggregates.containsKey(key)) {
                    cl = new ArrayList<>();
                    this.aggregates.put(key, cl);
                } else {
                    cl = this.aggregates.get(key);
                }

                if (agg.getArguments().size() != 1) {
                    throw ExceptionFactory.create("500", "Aggregate functions require exactly 1 parameter!", new Object[0]);
                }

                if (agg.getArguments().get(0) instanceof ColumnRef) {
                    String colname = ((ColumnRef) agg.getArguments().get(0)).getName();
                    this.stats.put("stats_" + func + (isCount ? "" : "_" + colname), StringUtil.coalesce(agg.getAlias(), func));
                    if (!cl.contains(colname)) {
                        // The first COUNT adds the literal true; a COUNT on another column after
                        // that falls through to the schema lookup like other aggregates.
                        if (isCount && cl.size() == 0) {
                            cl.add("true");
                            continue;
                        }
                        // Other aggregates store the column's internal name and fail on a column
                        // the schema does not know.
                        if (schema.getColumn(colname) != null) {
                            cl.add(schema.getInternalName(colname));
                            continue;
                        }
                        throw ExceptionFactory.create("500", "Column '" + colname + "' is not recognized!", new Object[0]);
                    }
                }
            }
        }
    }

    /**
     * Builds a QueryString of sysparm_limit, sysparm_offset when nonzero, and sysparm_query
     * holding tablename= plus the escaped lowercased name, followed by "^" and the filter when one
     * was produced; forTable keeps only sys_updated_on comparisons.
     */
    public String buildTableQuery(FilteredStatement statement, String table) throws QueryException {
        String query = "tablename=" + NameEscaper.escape(table.toLowerCase(), false);
        if (statement.getWhere() != null) {
            StringBuilder filter = new StringBuilder();
            this.appendCondition(statement.getWhere(), filter, null, true);
            if (filter.length() > 0) {
                query = query + "^" + filter;
            }
        }

        QueryString list = new QueryString("");
        list.add("sysparm_limit", StringUtil.valueOf(this.getLimit()));
        if (this.offset != 0) {
            list.add("sysparm_offset", StringUtil.valueOf(this.offset));
        }

        list.add("sysparm_query", query);
        return list.toString();
    }

    private String buildFilter(Query q) throws QueryException {
        StringBuilder filter = new StringBuilder();
        if (q.getWhere() != null) {
            this.appendCondition(q.getWhere(), filter, null, false);
        }

        return filter.toString();
    }

    /**
     * Returns false when the condition was fully written to filter and true when it was not. For
     * AND, whatever each side wrote is kept; for OR, the text is kept only when both sides were
     * written, and a true from either side marks the whole expression as not fully written.
     */
    public boolean appendCondition(Expression condition, StringBuilder filter, String neg, boolean forTable) throws QueryException {
        if (condition instanceof LogicalExpression) {
            LogicalExpression lc = (LogicalExpression) condition;
            LogicalOperator op = lc.getOperator();
            if (op != LogicalOperator.And && op != LogicalOperator.Or) {
                return true;
            } else {
                String s = op == LogicalOperator.And ? "^" : "^OR";
                StringBuilder sb = new StringBuilder();
                boolean left = this.appendCondition(lc.getLeft(), sb, null, forTable);
                sb.append(s);
                boolean right = this.appendCondition(lc.getRight(), sb, null, forTable);
                // Trimming example for AND with an unwritten left side: sb is "^state=2", the
                // leading "^" is removed and "state=2" is kept; with both sides empty, sb is just
                // "^" and becomes empty.
                if (!left && !right || op == LogicalOperator.And) {
                    if (sb.indexOf("^OR") == 0) {
                        sb.replace(0, 3, "");
                    } else if (sb.indexOf("^") == 0) {
                        sb.replace(0, 1, "");
                    } else if (sb.toString().endsWith("^OR")) {
                        sb.replace(sb.length() - 3, sb.length(), "");
                    } else if (sb.toString().endsWith("^")) {
                        sb.replace(sb.length() - 1, sb.length(), "");
                    }

                    filter.append(sb);
                }

                return left || right;
            }
        } else if (condition instanceof NotExpression) {
            // Only NOT LIKE is written; any other condition under NOT is reported as not written.
            Expression operand = ((NotExpression) condition).getOperand();
            return !(operand instanceof Comparison) || ((Comparison) operand).getOperator() != ComparisonOperator.LIKE || this.appendCondition(operand, filter, "NOT", forTable);
        } else if (condition instanceof Comparison) {
            Comparison ec = (Comparison) condition;
            ComparisonOperator op = ec.getOperator();
            if (!this.isSupportedOperator(op)) {
                // An IS comparison on a function named Contains is treated as CONTAINS; IS or IS
                // NOT against the shared null literal instance goes on; anything else is left
                // unwritten.
                if (ComparisonOperator.IS == op && ec.getLeft() instanceof FunctionCall && StringUtil.equalsIgnoreCase(((FunctionCall) ec.getLeft()).getName(), "Contains")) {
                    op = ComparisonOperator.CONTAINS;
                } else if (ComparisonOperator.IS != op && ComparisonOperator.IS_NOT != op || !(ec.getRight() instanceof Literal) || (Literal) ec.getRight() != Literal.nullLiteral()) {
                    return true;
                }
            }

            Operand left = new Operand();
            Operand right = new Operand();
            TableSchema schema = this.schemas.get(this.request.getTableName().toLowerCase());
            // When the operands do not resolve, only CONTAINS is retried, taking the column and
            // literal from the function's first two arguments.
            if (!QueryHelper.resolveOperands(ec, left, right, schema, op, "other:internalname")) {
                if (ComparisonOperator.CONTAINS != op) {
                    return true;
                }

                this.applyOperands(ec, left, right, schema);
            }

            // If the request's table or any joined table is named items, no comparison is written.
            for (TableRef lookup : this.collectRelated()) {
                if (StringUtil.equalsIgnoreCase(lookup.getName(), "items")) {
                    return true;
                }
            }

            // For a table listing only comparisons on sys_updated_on are written.
            if (forTable && !StringUtil.equalsIgnoreCase(left.getName(), "sys_updated_on")) {
                return true;
            }

            String opstr = this.operatorToString(op);
            String value = right.text;
            String type = left.column.getProperty("other:internaldatatype");
            // IN lists are written only for string, Integer and GUID columns, with their values
            // comma-joined.
            if (ComparisonOperator.IN == op || ComparisonOperator.NOT_IN == op) {
                if (!StringUtil.equalsIgnoreCase(type, "string") && !StringUtil.equalsIgnoreCase(type, "Integer") && !StringUtil.equalsIgnoreCase(type, "GUID")) {
                    return true;
                }

                value = this.joinList(right.getValues());
            } else if (ComparisonOperator.LIKE == op) {
                // The LIKE pattern may change both value and operator, and may clear queryable, in
                // which case nothing is written.
                String[] lst = this.splitLikePattern(value, opstr, StringUtil.equalsIgnoreCase(neg, "NOT"));
                if (!this.queryable) {
                    return true;
                }

                value = lst[0];
                opstr = lst[1];
            }

            // A null right side becomes EMPTY, glide_time keeps only the UTC time placed on
            // 1970-01-01, glide_duration adds the number to 1970-01-01 00:00:00, TIMESTAMP is
            // converted to UTC, and DATE keeps only the date without a UTC shift.
            if (right.getValueType() == ValueType.NULL) {
                value = "EMPTY";
            } else if (!StringUtil.isNullOrEmpty(type) && type.equals("glide_time")) {
                value = GlideDateTime.parse(value, true, true).toUtc().format("1970-01-01 HH:mm:ss");
            } else if (!StringUtil.isNullOrEmpty(type) && type.equals("glide_duration")) {
                GlideDateTime dt = GlideDateTime.parse("1970-01-01 00:00:00", true);
                dt.add(StringUtil.toLong(value));
                value = dt.toUtc().format("yyyy-MM-dd HH:mm:ss");
            } else if (left.column.getDataType() == Types.TIMESTAMP) {
                value = GlideDateTime.parse(value, false, true).toUtc().format("yyyy-MM-dd HH:mm:ss");
            } else if (left.column.getDataType() == Types.DATE) {
                value = GlideDateTime.parse(value, false, true).format("yyyy-MM-dd");
            }

            // Example: column text state, operator EQUAL and value 2 append "state=2"; the return
            // is false unless queryable was cleared earlier.
            filter.append(left.text).append(opstr).append(value);
            return !this.queryable;
        } else {
            return true;
        }
    }

    private String joinList(List<String> lst) {
        // Emptiness is tested instead of position, so leading empty strings add no comma: ["",
        // "a", "b"] gives "a,b".
        String data = "";

        for (String s : lst) {
            if (StringUtil.isNullOrEmpty(data)) {
                data = data + s;
                continue;
            }
            data = data + "," + s;
        }

        return data;
    }

    /**
     * Returns {value, operator}: "%abc" gives ENDSWITH and abc, "abc%" gives STARTSWITH and abc,
     * "%abc%" gives LIKE and abc, or NOT LIKE and abc when negated. Any other shape, including a
     * one-sided pattern under NOT, clears queryable.
     */
    private String[] splitLikePattern(String value, String opstr, boolean isNotLike) {
        String[] result = new String[]{value, opstr};
        // Allows no "_" and no "%" between the first and last characters; a value shorter than 2
        // characters is not rewritten.
        if (value.length() > 1 && !value.contains("_") && !value.substring(1, value.length() - 1).contains("%")) {
            if (value.startsWith("%") && !value.endsWith("%") && !isNotLike) {
                result[1] = "ENDSWITH";
                result[0] = value.substring(1, value.length());
            } else if (!value.startsWith("%") && value.endsWith("%") && !isNotLike) {
                result[1] = "STARTSWITH";
                result[0] = value.substring(0, value.length() - 1);
            } else if (value.startsWith("%") && value.endsWith("%")) {
                if (isNotLike) {
                    result[1] = "NOT LIKE";
                }

                result[0] = value.substring(1, value.length() - 1);
            } else {
                this.queryable = false;
            }
        } else {
            this.queryable = false;
        }

        return result;
    }

    private void applyOperands(Comparison ec, Operand left, Operand right, TableSchema schema) throws QueryException {
        // The casts assume the left side is a Contains(column, literal) call.
        QueryHelper.resolveColumn((ColumnRef) ((FunctionCall) ec.getLeft()).getArguments().get(0), left, schema, null);
        QueryHelper.resolveLiteral((Literal) ((FunctionCall) ec.getLeft()).getArguments().get(1), right);
    }

    private boolean isSupportedOperator(ComparisonOperator op) {
        // IS and IS_NOT are absent, so appendCondition reaches them only through its special
        // cases; any other operator outside these nine is left unwritten.
        return op == ComparisonOperator.EQUAL || op == ComparisonOperator.NOT_EQUAL || op == ComparisonOperator.CONTAINS || op == ComparisonOperator.LIKE || op == ComparisonOperator.IN || op == ComparisonOperator.SMALLER || op == ComparisonOperator.SMALLER_EQUAL || op == ComparisonOperator.BIGGER || op == ComparisonOperator.BIGGER_EQUAL;
    }

    private String operatorToString(ComparisonOperator op) {
        if (ComparisonOperator.EQUAL == op) {
            return "=";
        } else if (ComparisonOperator.BIGGER_EQUAL == op) {
            return ">=";
        } else if (ComparisonOperator.BIGGER == op) {
            return ">";
        } else if (ComparisonOperator.SMALLER_EQUAL == op) {
            return "<=";
        } else if (ComparisonOperator.SMALLER == op) {
            return "<";
        } else if (ComparisonOperator.NOT_EQUAL == op) {
            return "!=";
        } else if (ComparisonOperator.CONTAINS == op || ComparisonOperator.LIKE == op) {
            return "LIKE";
        } else if (ComparisonOperator.IN == op) {
            return "IN";
        } else if (ComparisonOperator.NOT_IN == op) {
            return "NOT IN";
        } else if (ComparisonOperator.IS == op) {
            return "IS";
        } else {
            return ComparisonOperator.IS_NOT == op ? "ISNOT" : null;
        }
    }

    /**
     * Returns false, leaving filter untouched, as soon as an ORDER BY column is not found or is
     * not sys_id, so the whole order is dropped; a non-column expression throws instead. With no
     * ORDER BY items, appendDefaultOrder supplies the terms.
     */
    public boolean appendOrderBy(Query q, StringBuilder filter) throws QueryException {
        StringBuilder sb = new StringBuilder();

        for (OrderByItem obe : q.getOrderBy()) {
            String descString = "";
            if (!(obe.getExpression() instanceof ColumnRef)) {
                throw ExceptionFactory.create("500", "Functions are not supported in order by .", new Object[0]);
            }

            ColumnRef flc = (ColumnRef) obe.getExpression();
            Column col;

            try {
                col = this.schemas.get(q.getTableName().toLowerCase()).getColumn(flc.getName());
            } catch (QueryException e) {
                return false;
            }

            // Only sys_id, matched by internal name or else by column name, can be sorted on.
            if (col == null || !StringUtil.equalsIgnoreCase(StringUtil.coalesce(col.getProperty("other:internalname"), col.getName()), "sys_id")) {
                return false;
            }

            if (obe.getDirection() == SortDirection.Desc) {
                descString = "DESC";
            }

            if (sb.length() > 0) {
                sb.append("^");
            }

            // Example: ORDER BY sys_id DESC gives ORDERBYDESCsys_id; several terms are joined by
            // "^".
            sb.append("ORDERBY").append(descString).append(StringUtil.coalesce(col.getProperty("other:internalname"), col.getName()));
        }

        if (sb.length() <= 0) {
            this.appendDefaultOrder(sb);
        }

        // A "^" separates the filter from the order terms only when both are present.
        if (filter.length() > 0 && sb.length() > 0) {
            filter.append("^");
        }

        filter.append(sb);
        return true;
    }

    /**
     * Each GROUP BY expression is cast to ColumnRef; duplicate names are skipped.
     */
    public boolean collectGroupBy(Query q) {
        if (q instanceof SelectQuery) {
            for (Expression b : q.getGroupBy()) {
                if (!this.groupByColumns.contains(((ColumnRef) b).getName())) {
                    this.groupByColumns.add(((ColumnRef) b).getName());
                }
            }
        }

        return true;
    }

    public boolean buildHaving(Query q, StringBuilder having) {
        // False when the query is not a SelectQuery or has no HAVING, which makes buildQuery skip
        // sysparm_having.
        return q instanceof SelectQuery && ((SelectQuery) q).getHaving() != null ? this.appendSimpleCondition(((SelectQuery) q).getHaving(), having) : false;
    }

    /**
     * Writes each comparison as function^argument^operator^value and joins AND-ed comparisons with
     * ",": COUNT(sys_id) > 5 AND SUM(x) < 9 gives "COUNT^sys_id^>^5,SUM^x^<^9". Returns false for
     * OR, NOT, or a left side that is not a one-argument function call; anything else returns
     * true, even if nothing was written.
     */
    public boolean appendSimpleCondition(Expression ex, StringBuilder sb) {
        if (ex instanceof LogicalExpression) {
            LogicalExpression lc = (LogicalExpression) ex;
            LogicalOperator op = lc.getOperator();
            if (op == LogicalOperator.Or) {
                return false;
            }

            if (op == LogicalOperator.And) {
                boolean left = this.appendSimpleCondition(lc.getLeft(), sb);
                sb.append(",");
                boolean right = this.appendSimpleCondition(lc.getRight(), sb);
                return left && right;
            }
        } else {
            if (ex instanceof NotExpression) {
                return false;
            }

            if (ex instanceof Comparison) {
                Comparison cond = (Comparison) ex;
                ComparisonOperator op = cond.getOperator();
                Expression e1 = cond.getLeft();
                if (!(e1 instanceof FunctionCall)) {
                    return false;
                }

                FunctionCall agg = (FunctionCall) e1;
                if (agg.getArguments().size() != 1) {
                    return false;
                }

                sb.append(agg.getName()).append("^");
                e1 = agg.getArguments().get(0);
                if (e1 instanceof Literal) {
                    sb.append(((Literal) e1).getValue()).append("^");
                } else if (e1 instanceof ColumnRef) {
                    sb.append(((ColumnRef) e1).getName()).append("^");
                }

                sb.append(this.operatorToString(op)).append("^");
                e1 = cond.getRight();
                if (e1 instanceof Literal) {
                    sb.append(((Literal) e1).getValue());
                } else if (e1 instanceof ColumnRef) {
                    sb.append(((ColumnRef) e1).getName());
                }
            }
        }

        return true;
    }

    private void appendDefaultOrder(StringBuilder sb) throws QueryException {
        // For each schema: ORDERBYsys_id when a sys_id column is flagged other:isResourceId,
        // otherwise one ORDERBY term per column so flagged, all joined by "^".
        for (String key : StringUtil.keyArray(this.schemas)) {
            TableSchema schema = this.schemas.get(key);
            if (schema.hasColumn("sys_id") && StringUtil.toBoolean(schema.getColumnProperty("sys_id", "other:isResourceId"), false)) {
                if (sb.length() > 0) {
                    sb.append("^");
                }

                sb.append("ORDERBY").append("sys_id");
            } else {
                for (Column col : schema.getColumns()) {
                    if (StringUtil.toBoolean(col.getProperty("other:isResourceId"), false)) {
                        if (sb.length() > 0) {
                            sb.append("^");
                        }

                        sb.append("ORDERBY").append(StringUtil.coalesce(col.getProperty("other:internalname"), col.getName()));
                    }
                }
            }
        }

    }

    /**
     * Gathers the request's main table and, for a SelectQuery, each join's table, skipping nulls.
     */
    private NodeList<TableRef> collectRelated() {
        NodeList<TableRef> related = new NodeList<>();
        if (this.request.getTable() != null) {
            related.add(this.request.getTable());
        }

        if (this.request instanceof SelectQuery) {
            for (Join con : ((SelectQuery) this.request).getJoins()) {
                TableRef lookup = con.getTable();
                if (lookup != null) {
                    related.add(lookup);
                }
            }
        }

        return related;
    }
}
