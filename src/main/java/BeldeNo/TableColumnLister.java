/*
 * Produces column metadata rows for tables and database views by reading dictionary, label and
 * view definition tables from a paged REST service. setup reads the schema and catalog, then
 * collectMetadata decides which of four fetches to run. Each fetch sets the stage field before
 * calling fetchPaged, which hands every returned row to process, and process routes the row to a
 * collector that fills one of four maps. After the fetches, listColumns walks tables through their
 * parent hierarchy and views through their composing tables, and emitColumnMetadata writes one
 * output row per column.
 */
package BeldeNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TableColumnLister extends SqlFeedQuery implements RowHandler, ResponseListener
{
   public enum FetchStage
   {
      GET_TABLE_COLUMNS,
      GET_TABLE_COLUMN_LABELS,
      GET_VIEW_TABLES,
      GET_VIEW_TABLE_FIELDS
   }

   /**
    * Dictionary columns keyed by lowercased normalized table name; each table holds only its own
    * columns, and buildColumns reaches inherited ones through the hierarchy.
    */
   private final HashMap<String, ArrayList<ColumnDef>> columnsByTable;
   /**
    * Label rows keyed by lowercased normalized table name, each pairing an element with its
    * display label.
    */
   private final HashMap<String, ArrayList<ColumnLabel>> labelsByColumn;
   /**
    * Composing tables keyed by the view_value field of sys_db_view_table rows.
    */
   private final HashMap<String, ArrayList<ViewTable>> viewTables;
   /**
    * Field names of each view table, keyed by the view table sys_id; a view table with no entry
    * lets every column through.
    */
   private final HashMap<String, ArrayList<String>> viewTableFields;
   private TableDictionary metadataSource;
   private HashMap<String, String> typeMap;
   private String catalogName;
   private String schemaName;
   /**
    * Both flags are set from ShowDescriptions in collectMetadata, and at most one of them is true,
    * because useLabels is only evaluated when comments are off.
    */
   private boolean useLabels;
   private boolean includeComments;
   /**
    * Selects which collector process feeds, so it must be set before every fetchPaged call.
    */
   private FetchStage stage;

   public TableColumnLister()
   {
      typeMap = new HashMap<>();
      columnsByTable = new HashMap<>();
      labelsByColumn = new HashMap<>();
      viewTables = new HashMap<>();
      viewTableFields = new HashMap<>();
      this.metadataSource = new TableDictionary();
   }

   @Override
   public void setup(Config config) throws QueryException
   {
      // connection and record are read only after init(config); collectMetadata then runs every
      // fetch and emits every row during setup.
      init(config);
      schemaName = connection.getSchema();
      catalogName = connection.getCatalog();
      collectMetadata();
   }

   private void collectMetadata() throws QueryException
   {
      String showDescriptions = record.get("ShowDescriptions");
      // Only ColumnComments, ignoring case, turns on comments; ColumnLabels or
      // TableAndColumnLabels turn on labels; any other value leaves both off.
      includeComments = StringUtil.equalsIgnoreCase("ColumnComments", showDescriptions);
      if (!includeComments)
      {
         useLabels = (StringUtil.contains(new String[]
         {
            "ColumnLabels", "TableAndColumnLabels"
         }, showDescriptions, true));
      }
      try
      {
         // Any listing failure is wrapped in a QueryException, so setup fails before any REST
         // fetch is made.
         this.metadataSource = (connection.listTables(null, null, null, true));
      }
      catch (Exception e)
      {
         throw new QueryException("ListTables", StringUtil.getErrorMessage(e), e);
      }

      String viewParent = "";
      String parentSysId = "";
      String tableName = record.get("tableName");
      // A non-empty tableName narrows every fetch to that table or view; an empty one lists
      // everything.
      boolean tableOnly = !StringUtil.isNullOrEmpty(tableName);
      boolean listTables = true;
      boolean listViews = true;
      if (tableOnly)
      {
         // A named table that has no internal name in the listing ends the method here, so no
         // fetch runs and no row is emitted.
         if (!isMissingTable(tableName))
         {
            ArrayList names = new ArrayList();
            // For a TABLE, names gets the table and its ancestors, child first, and views are not
            // loaded; for anything else, names gets the view's internal name, parentSysId gets its
            // sys id, and the dictionary is not loaded.
            if (StringUtil.equalsIgnoreCase(metadataSource.getTableType(tableName), "TABLE"))
            {
               listViews = false;
               collectTableHierarchy(tableName, names);
            }
            else
            {
               listTables = false;
               TableRecord record = metadataSource.getTable(tableName);
               parentSysId = record.getProperty("other:parentsysid");
               names.add(record.getProperty("other:internalname"));
            }
            viewParent = joinNames(names);
         }
         else
         {
            return;
         }
      }
      // These record settings are in place before the fetches below, which pass record to
      // request.execute.
      record.set("jsonPath", "/json/result");
      record.set("requesttype", "GET");
      record.set("metadatacall", "true");
      // The map is built before loadDictionary because collectColumn maps every internal type
      // through it.
      typeMap = buildTypeMap();
      if (listTables)
      {
         loadDictionary(viewParent);
      }
      // Views are loaded only when IncludeDatabaseViews parses as true; a missing value counts as
      // false.
      if ((listViews) && (StringUtil.parseBoolean(record.get("IncludeDatabaseViews"), false)))
      {
         loadViews(parentSysId);
      }
      if (useLabels)
      {
         stage = FetchStage.GET_TABLE_COLUMN_LABELS;
         // The label fetch reuses viewParent as its filter; for example, the names a,b become
         // nameIN followed by the URL-encoded a,b.
         String labelFilter = StringUtil.coalesce(viewParent, "");
         if (!StringUtil.isNullOrEmpty(labelFilter))
         {
            labelFilter = "&sysparm_query=nameIN" + StringUtil.urlEncode(labelFilter);
         }
         fetchPaged("sys_documentation", "&sysparm_fields=label,element,name" + labelFilter);
      }
      // Emission happens last, after every map has been filled.
      listColumns(tableName);
   }

   private void loadViews(String parentSysId) throws QueryException
   {
      // First pass fetches composing tables, narrowed to one view when parentSysId is set.
      stage = FetchStage.GET_VIEW_TABLES;
      fetchPaged("sys_db_view_table", "&sysparm_fields=sys_id,view,table,variable_prefix" + (StringUtil.isNullOrEmpty(parentSysId) ? "" : "&sysparm_query=" + StringUtil.urlEncode("view=" + parentSysId)));
      String viewFilter = "";
      // With a view named, the field fetch covers only that view's tables; if no view tables are
      // stored under parentSysId, the field fetch is skipped entirely.
      if (!StringUtil.isNullOrEmpty(parentSysId))
      {
         if ((!viewTables.containsKey(parentSysId)) || (viewTables.get(parentSysId).size() <= 0))
         {
            return;
         }
         StringBuilder builder = new StringBuilder();
         for (ViewTable viewTable : viewTables.get(parentSysId))
         {
            if (builder.length() > 0)
            {
               builder.append(",");
            }
            builder.append(viewTable.sysId);
         }
         // For example, the view table sys ids x and y become view_tableIN followed by the
         // URL-encoded x,y.
         viewFilter = "&sysparm_query=view_tableIN" + StringUtil.urlEncode(builder.toString());
      }
      stage = FetchStage.GET_VIEW_TABLE_FIELDS;
      fetchPaged("sys_db_view_table_field", "&sysparm_fields=view_table,field" + viewFilter);
   }

   private void loadDictionary(String tableNames) throws QueryException
   {
      // An empty tableNames fetches the whole dictionary.
      String filter = StringUtil.isNullOrEmpty(tableNames) ? "" : "&sysparm_query=nameIN" + StringUtil.urlEncode(tableNames);
      stage = FetchStage.GET_TABLE_COLUMNS;
      // The comments field is requested only when includeComments is set, so collectColumn finds
      // no comments otherwise.
      fetchPaged("sys_dictionary", "&sysparm_fields=name,sys_id,internal_type,element,reference,max_length" + (includeComments ? ",comments" : "") + filter);
   }

   private void collectTableHierarchy(String tableName, ArrayList<String> list) throws QueryException
   {
      // Appends the table's lowercased internal name, then follows other:parenttableid to the
      // first listed table whose other:parentsysid equals it and recurses. The list therefore runs
      // from the table up through its ancestors. A table with no parent id yields a one-element
      // list, and a parent id that matches no table ends the walk.
      TableRecord record = metadataSource.getTable(tableName);
      list.add(StringUtil.toLowerCase(record.getProperty("other:internalname")));
      String parentTableId = record.getProperty("other:parenttableid");
      if (!StringUtil.isNullOrEmpty(parentTableId))
      {
         for (TableRecord candidate : metadataSource.getTables())
         {
            if (StringUtil.equalsIgnoreCase(parentTableId, candidate.getProperty("other:parentsysid")))
            {
               collectTableHierarchy(candidate.getName(), list);
               break;
            }
         }
      }
   }

   private String joinNames(ArrayList<String> list)
   {
      // Each name is normalized with false and the names are joined with commas; an empty list
      // gives an empty string, which the callers treat as no filter.
      StringBuilder builder = new StringBuilder();
      for (String name : list)
      {
         if (builder.length() > 0)
         {
            builder.append(",");
         }
         builder.append(normalizeTableName(name, false));
      }
      return builder.toString();
   }

   @Override
   public void process(RowData row) throws QueryException
   {
      // Rows arrive while fetchPaged runs, so the stage set just before that call decides which
      // map each row lands in.
      switch (stage)
      {
         case GET_TABLE_COLUMNS:
            collectColumn(row);
            break;
         case GET_TABLE_COLUMN_LABELS:
            collectLabel(row);
            break;
         case GET_VIEW_TABLES:
            collectViewTable(row);
            break;
         case GET_VIEW_TABLE_FIELDS:
            collectViewField(row);
            break;
      }
   }

   private void collectViewTable(RowData row) throws QueryException
   {
      String viewName = row.get("view_value");
      String sysId = row.get("sys_id");
      String table = row.get("table");
      String prefix = StringUtil.coalesce(row.get("variable_prefix"), "");
      // Rows missing the view, sys_id or table are dropped; the table is normalized and linked to
      // the name findTableSysId returns, which is null when no TABLE record matches.
      if ((StringUtil.isNullOrEmpty(viewName)) || (StringUtil.isNullOrEmpty(sysId)) || (StringUtil.isNullOrEmpty(table)))
      {
         return;
      }
      if (!viewTables.containsKey(viewName))
      {
         viewTables.put(viewName, new ArrayList());
      }
      ArrayList list = viewTables.get(viewName);
      String normalized = SqlFeedQuery.normalizeTableName(table, true);
      list.add(new ViewTable(sysId, normalized, prefix, findTableSysId(normalized)));
   }

   private void collectViewField(RowData row) throws QueryException
   {
      // Keyed by view_table_value, the same sys id that isColumnIncluded later receives as
      // viewTable.sysId.
      String viewTable = row.get("view_table_value");
      String field = row.get("field");
      if ((StringUtil.isNullOrEmpty(viewTable)) || (StringUtil.isNullOrEmpty(field)))
      {
         return;
      }
      if (!viewTableFields.containsKey(viewTable))
      {
         viewTableFields.put(viewTable, new ArrayList());
      }
      viewTableFields.get(viewTable).add(field);
   }

   private void collectLabel(RowData row) throws QueryException
   {
      String element = row.get("element");
      String columnName = normalizeTableName(row.get("name"), true);
      String label = row.get("label");
      // Rows lacking a table name, label or element are dropped; keys are lowercased to match the
      // hierarchy names that applyLabel receives.
      if ((StringUtil.isNullOrEmpty(columnName)) || (StringUtil.isNullOrEmpty(label)) || (StringUtil.isNullOrEmpty(element)))
      {
         return;
      }
      String key = StringUtil.toLowerCase(columnName);
      ArrayList list = labelsByColumn.containsKey(key) ? labelsByColumn.get(key) : new ArrayList();
      list.add(new ColumnLabel(element, label));
      labelsByColumn.put(key, list);
   }

   private void collectColumn(RowData row) throws QueryException
   {
      String internalType = row.get("internal_type_value");
      // document_id is handled as reference, so it also gets a references target and a _link
      // column.
      if (StringUtil.equalsIgnoreCase(internalType, "document_id"))
      {
         internalType = "reference";
      }
      String element = row.get("element");
      boolean domainId = StringUtil.equalsIgnoreCase(internalType, "domain_id");
      String name = normalizeTableName(row.get("name"), true);
      String comments = row.get("comments");
      String referenceValue = row.get("reference_value");
      // Rows without a type, an element or a table name are dropped.
      if ((internalType == null) || (StringUtil.isNullOrEmpty(element)) || (name == null))
      {
         return;
      }
      // Every type except collection passes this test, since a reference type never equals
      // collection.
      if ((!StringUtil.equalsIgnoreCase(internalType, "collection")) || (StringUtil.equalsIgnoreCase(internalType, "reference")))
      {
         // A column is a key only when its element is sys_id.
         boolean isKey = StringUtil.equalsIgnoreCase(element, "sys_id");
         // For example, glide_date_time maps to datetime, and an unknown type maps to string.
         String mappedType = mapInternalType(internalType);
         String length = resolveColumnLength(row.get("max_length"), name, element, internalType, mappedType);
         // Only string-typed columns (VARCHAR) pass their length to the derived link
         // and display columns.
         String stringLength = TypeUtil.getSqlType(mappedType) == Types.VARCHAR ? length : null;
         ColumnDef column = new ColumnDef(element, mappedType, name, isKey, internalType, "", false, domainId, length, isKey);
         if (!StringUtil.isNullOrEmpty(comments))
         {
            column.comments = comments;
         }
         // A reference column gets references set to the normalized target table followed by
         // [sys_id], plus a string column named <element>_link that projects the original column.
         if ((StringUtil.equalsIgnoreCase(internalType, "reference")) && (!StringUtil.isNullOrEmpty(referenceValue)))
         {
            String refName = normalizeTableName(referenceValue, true);
            column.references = ("[" + refName + "].[sys_id]");
            ColumnDef link = new ColumnDef(column.name + "_link", "string", column.tableName, column.isKey, "string", "", false, false, stringLength, false);
            link.projection = column.name;
            addColumn(link);
         }
         addColumn(column);
         // In ALL display mode every column gains a display-value companion named through
         // displayColumnSuffix. The companion carries the same comments, projects the original
         // column and reads from <name>_display_value.
         if (displayMode == SqlFeedQuery.DisplayMode.ALL)
         {
            ColumnDef link = new ColumnDef(StringUtil.format(displayColumnSuffix, column.name), "string", column.tableName, column.isKey, column.internalDataType, "", column.isPseudoColumn, false, stringLength, false, column.name + "_display_value");
            link.comments = column.comments;
            link.projection = column.name;
            addColumn(link);
         }
      }
   }

   private void addColumn(ColumnDef column)
   {
      // Keys are lowercased so that lookups with the lowercased names from collectTableHierarchy
      // find them.
      String key = StringUtil.toLowerCase(column.tableName);
      ArrayList list = columnsByTable.containsKey(key) ? columnsByTable.get(key) : new ArrayList();
      list.add(column);
      columnsByTable.put(key, list);
   }

   private void listColumns(String tableName) throws QueryException
   {
      // With no table named, every listed object is emitted: TABLE records through their
      // hierarchy, and everything else as a view in non-strict mode; objects with no internal name
      // are skipped.
      if (StringUtil.isNullOrEmpty(tableName))
      {
         for (TableRecord record : metadataSource.getTables())
         {
            if (isMissingTable(record.getName()))
            {
               continue;
            }
            if (StringUtil.equalsIgnoreCase(record.getType(), "TABLE"))
            {
               emitTable(record.getName());
            }
            else
            {
               listViewColumns(record.getName(), false);
            }
         }
      }
      else if (StringUtil.equalsIgnoreCase(metadataSource.getTableType(tableName), "TABLE"))
      {
         emitTable(tableName);
      }
      else
      {
         // A named view uses strict mode, which reads each composing table's schema instead of
         // dictionary columns, since the dictionary was not loaded for a view.
         listViewColumns(tableName, true);
      }
   }

   private void emitTable(String tableName) throws QueryException
   {
      for (ColumnDef column : buildColumns(tableName))
      {
         emitColumnMetadata(column, tableName);
      }
   }

   private ArrayList<ColumnDef> buildColumns(String tableName) throws QueryException
   {
      ArrayList result = new ArrayList();
      HashSet included = new HashSet();
      ArrayList hierarchy = new ArrayList();
      // The hierarchy runs from the table upward, so when a child and an ancestor define the same
      // column name, the included set keeps the child's entry and skips the ancestor's.
      collectTableHierarchy(tableName, hierarchy);
      for (String name : (ArrayList<String>) hierarchy)
      {
         if (columnsByTable.containsKey(name))
         {
            for (ColumnDef column : columnsByTable.get(name))
            {
               ColumnDef copy = column.copy();
               if (!included.contains(copy.name))
               {
                  if (useLabels)
                  {
                     // Labels are searched across the whole hierarchy, nearest table first.
                     applyLabel(copy, hierarchy);
                  }
                  result.add(copy);
                  included.add(copy.name);
               }
            }
         }
      }
      // No columns means the dictionary returned nothing for this table; a warning is logged and
      // nothing is emitted, not even sys_tags.
      if (result.size() <= 0)
      {
         if (connection.getLogger() != null)
         {
            connection.getLogger().log(1, "META", StringUtil.format("Unable to list columns for table that matches {0}. Please check whether you have configured the right scopes to access this table. ", tableName));
         }
         return result;
      }
      // sys_tags is added to every non-empty result, then all columns are sorted with
      // ColumnComparator, so the emitted order is not the dictionary order.
      result.add(new ColumnDef("sys_tags", "varchar", metadataSource.getTableProperty(tableName, "other:internalname"), false, "varchar", "", false, false, null, "System Tags", "System Tags", null, false, ""));
      StringUtil.sort(result, new ColumnComparator());
      return result;
   }

   private void listViewColumns(String viewName, boolean strict) throws QueryException
   {
      TableRecord record = metadataSource.getTable(viewName);
      String parentSysId = record.getProperty("other:parentsysid");
      String internalName = record.getProperty("other:internalname");
      // Composing tables are looked up under the view's other:parentsysid; a view with none stored
      // emits nothing and logs nothing.
      if (viewTables.containsKey(parentSysId))
      {
         boolean found = false;
         for (ViewTable viewTable : viewTables.get(parentSysId))
         {
            if (!StringUtil.isNullOrEmpty(viewTable.tableName))
            {
               if (strict)
               {
                  found = listTableDefinitionColumns(viewName, viewTable, internalName);
               }
               else
               {
                  found = listViewTableColumns(viewName, viewTable, internalName);
               }
            }
            // The warning is checked after each composing table, so a view with several tables can
            // log once for each table that yielded no columns.
            if ((!found) && (connection.getLogger() != null))
            {
               connection.getLogger().log(1, "META", StringUtil.format("Unable to list all columns for view that matches {0}. Please check whether you have configured the right scopes to access this view or any of the composing tables. Additionally, make sure this Database View contains at least one source table.", viewName));
            }
         }
      }
   }

   private boolean listViewTableColumns(String viewName, ViewTable viewTable, String columnPrefixSource) throws QueryException
   {
      // Non-strict mode reuses dictionary columns by running buildColumns on the composing table.
      ArrayList columns = buildColumns(viewTable.tableName);
      // For example, variable_prefix inc gives inc_, so number becomes inc_number; an empty prefix
      // leaves names unchanged.
      String prefix = StringUtil.isNullOrEmpty(viewTable.variablePrefix) ? "" : viewTable.variablePrefix + "_";
      boolean emitted = false;
      for (ColumnDef column : (ArrayList<ColumnDef>) columns)
      {
         // Columns for which isColumnIncluded returns false are emitted, which covers every column
         // when the view table has no field list.
         if (!isColumnIncluded(column.name, column.projection, viewTable.sysId))
         {
            if (!emitted)
            {
               emitted = true;
            }
            emitPrefixedColumn(column, viewName, prefix, columnPrefixSource);
         }
      }
      return emitted;
   }

   private boolean listTableDefinitionColumns(String viewName, ViewTable viewTable, String columnPrefixSource) throws QueryException
   {
      TableSchema tableSchema = null;
      try
      {
         // A schema load failure is logged and leaves tableSchema null, so the method returns
         // false instead of throwing.
         tableSchema = SchemaUtils.loadTableSchema(request, viewTable.tableName);
      }
      catch (QueryException e)
      {
         if (connection.getLogger() != null)
         {
            connection.getLogger().log(1, "META", e.getMessage());
         }
      }
      boolean emitted = false;
      if (tableSchema != null)
      {
         String prefix = StringUtil.isNullOrEmpty(viewTable.variablePrefix) ? "" : viewTable.variablePrefix + "_";
         Column[] schemaColumns = tableSchema.getColumns();
         for (Column schemaColumn : schemaColumns)
         {
            ColumnDef column = toColumn(schemaColumn);
            if (!isColumnIncluded(column.name, column.projection, viewTable.sysId))
            {
               if (!emitted)
               {
                  emitted = true;
               }
               emitPrefixedColumn(column, viewName, prefix, columnPrefixSource);
            }
         }
      }
      return emitted;
   }

   private void emitPrefixedColumn(ColumnDef column, String viewName, String prefix, String source) throws QueryException
   {
      // Name, projection and display path all get the same prefix so they keep pointing at one
      // view column; view columns are never keys.
      column.name = (prefix + column.name);
      column.projection = (!StringUtil.isNullOrEmpty(column.projection) ? prefix + column.projection : column.projection);
      column.displayValuePath = (!StringUtil.isNullOrEmpty(column.displayValuePath) ? prefix + column.displayValuePath : column.displayValuePath);
      column.isKey = false;
      ArrayList names = new ArrayList();
      names.add(source);
      if (useLabels)
      {
         // Labels are searched only under the view's internal name, and they are matched against
         // the already prefixed column name.
         applyLabel(column, names);
      }
      emitColumnMetadata(column, viewName);
   }

   // True when the view table lists its fields and neither the column name nor its projection is among them.
   private boolean isColumnIncluded(String name, String projection, String viewTableSysId)
   {
      if (!viewTableFields.containsKey(viewTableSysId))
      {
         return false;
      }
      ArrayList fields = viewTableFields.get(viewTableSysId);
      return (!fields.contains(name)) && (!fields.contains(projection));
   }

   private String findTableSysId(String tableName)
   {
      // Returns the listing name of the first TABLE record whose internal name equals tableName,
      // ignoring case, or null when none does.
      for (TableRecord record : metadataSource.getTables())
      {
         if ((StringUtil.equalsIgnoreCase(record.getType(), "TABLE")) && (StringUtil.equalsIgnoreCase(record.getProperty("other:internalname"), tableName)))
         {
            return record.getName();
         }
      }
      return null;
   }

   private String resolveColumnLength(String maxLength, String name, String element, String internalType, String mappedType) throws QueryException
   {
      // Length is chosen in this order: translated_html and task.description are fixed at 65536
      // whatever their type; other VARCHAR columns get null, so emitColumnMetadata sets no
      // ColumnSize; decimals are handled as below; every other type keeps max_length unchanged.
      if (StringUtil.toLowerCase(StringUtil.coalesce(internalType, "")).equals("translated_html"))
      {
         return "65536";
      }
      String nameValue = StringUtil.coalesce(name, "");
      String elementValue = StringUtil.coalesce(element, "");
      if (StringUtil.toLowerCase(nameValue + "." + elementValue).equals("task.description"))
      {
         return "65536";
      }
      if (TypeUtil.getSqlType(mappedType) == Types.VARCHAR)
      {
         return null;
      }
      // Decimal takes the larger of max_length and MinimumDecimalPrecision; 10 and 20
      // give "20".
      if (TypeUtil.getSqlType(mappedType) == Types.DECIMAL)
      {
         String minimumPrecision = StringUtil.coalesce(connection.get("MinimumDecimalPrecision"), "0");
         return StringUtil.valueOf(Math.max(StringUtil.parseInt(maxLength), StringUtil.parseInt(minimumPrecision)));
      }
      return maxLength;
   }

   private void emitColumnMetadata(ColumnDef column, String tableName) throws QueryException
   {
      // Fields are set on the current output row, and addRow at the end commits it.
      request.getOutput().setColumns("*");
      request.getOutput().setEnabled(true);
      request.setColumnValue("ColumnName", column.name);
      request.setColumnValue("DataTypeName", column.dataType);
      request.setColumnValue("TableName", tableName);
      if (useLabels)
      {
         request.setColumnValue("Description", column.label);
      }
      else if (includeComments)
      {
         request.setColumnValue("Description", column.comments);
      }
      // Decimals get scale 4 and precision 20 first; a non-null size then overwrites the
      // precision, so size 30 gives precision 30 with scale 4.
      if (StringUtil.equalsIgnoreCase(column.dataType, "decimal"))
      {
         request.setColumnValue("NumericScale", "4");
         request.setColumnValue("NumericPrecision", "20");
      }
      if (column.size != null)
      {
         // Numeric types report their size as precision; datetime, bigint, float and time report
         // no size; other types report it as ColumnSize.
         if (isNumericType(column.dataType))
         {
            request.setColumnValue("NumericPrecision", column.size);
         }
         else if ((!StringUtil.equalsIgnoreCase(column.dataType, "datetime")) && (!StringUtil.equalsIgnoreCase(column.dataType, "bigint")) && (!StringUtil.equalsIgnoreCase(column.dataType, "float")) && (!StringUtil.equalsIgnoreCase(column.dataType, "time")))
         {
            request.setColumnValue("ColumnSize", column.size);
         }
      }
      // Without a projection, the column name itself serves as the projection.
      if (!StringUtil.isNullOrEmpty(column.projection))
      {
         request.setColumnValue("other:projection", column.projection);
      }
      else
      {
         request.setColumnValue("other:projection", column.name);
      }
      request.setColumnValue("References", column.references);
      request.setColumnValue("BaseCatalogName", catalogName);
      request.setColumnValue("BaseSchemaName", schemaName);
      request.setColumnValue("IsKey", column.isKey ? "true" : "false");
      request.setColumnValue("IsPseudoColumn", column.isPseudoColumn ? "true" : "false");
      request.setColumnValue("other:internaldatatype", column.internalDataType);
      request.setColumnValue("other:internalname", column.name);
      if (column.isDomainId)
      {
         request.setColumnValue("other:domainid", "true");
      }
      request.setColumnValue("other:isResourceId", column.isResourceId ? "true" : "false");
      if (displayMode == SqlFeedQuery.DisplayMode.ALL)
      {
         // The display path is written only in ALL mode, and as an empty string when it is null.
         request.setColumnValue("other:displayvaluepath", StringUtil.coalesce(column.displayValuePath, ""));
      }
      request.addRow();
   }

   private boolean isNumericType(String type)
   {
      // Only double, integer, int, decimal and long count as numeric, ignoring case; bigint and
      // float do not.
      return (StringUtil.equalsIgnoreCase(type, "double")) || (StringUtil.equalsIgnoreCase(type, "integer")) || (StringUtil.equalsIgnoreCase(type, "int")) || (StringUtil.equalsIgnoreCase(type, "decimal")) || (StringUtil.equalsIgnoreCase(type, "long"));
   }

   private ColumnDef toColumn(Column schemaColumn) throws QueryException
   {
      // Rebuilds a column from a loaded schema; the size is the precision for numeric types and
      // the column size otherwise, turned into a string by concatenation.
      String type = TypeUtil.getTypeName(schemaColumn.getDataType());
      return new ColumnDef(schemaColumn.getProperty("other:internalname"), type, schemaColumn.getTableName(), false, schemaColumn.getProperty("other:internaldatatype"), schemaColumn.getProperty("References"), StringUtil.parseBoolean(schemaColumn.getProperty("IsPseudoColumn"), false), StringUtil.parseBoolean(schemaColumn.getProperty("other:domainid"), false), (isNumericType(type) ? schemaColumn.getPrecision() : schemaColumn.getColumnSize()) + "", schemaColumn.getDescription(), schemaColumn.getDescription(), schemaColumn.getProperty("other:projection"), StringUtil.toBoolean(schemaColumn.getProperty("other:isResourceId"), false), StringUtil.coalesce(schemaColumn.getProperty("other:displayvaluepath"), ""));
   }

   private String mapInternalType(String internalType)
   {
      // In TRUE display mode every type becomes string. Otherwise, known internal types map
      // through typeMap, matched in lower case, and unknown ones become string. For example,
      // glide_duration gives bigint, but string under TRUE.
      if ((displayMode != SqlFeedQuery.DisplayMode.TRUE) && (typeMap.containsKey(internalType.toLowerCase())))
      {
         return typeMap.get(internalType.toLowerCase());
      }
      return "string";
   }

   private static HashMap<String, String> buildTypeMap()
   {
      // Keys are lowercase internal types, and several of them share one target, such as number,
      // longint and glide_duration, which all map to bigint.
      HashMap map = new HashMap();
      map.put("integer", "integer");
      map.put("float", "float");
      map.put("double", "double");
      map.put("decimal", "decimal");
      map.put("number", "bigint");
      map.put("longint", "bigint");
      map.put("date", "date");
      map.put("glide_date", "date");
      map.put("glide_date_time", "datetime");
      map.put("date_time", "datetime");
      map.put("due_date", "datetime");
      map.put("glide_time", "time");
      map.put("glide_duration", "bigint");
      map.put("price", "decimal");
      map.put("currency", "decimal");
      map.put("boolean", "boolean");
      map.put("percent_complete", "decimal");
      return map;
   }

   // Requests the table page by page until the offset reaches the total reported by the service.
   public void fetchPaged(String path, String query) throws QueryException
   {
      // PageSize falls back to 10000.
      int pageSize = StringUtil.toInt(record.get("PageSize"), 10000);
      UrlBuilder url = new UrlBuilder(record.get("BaseUrl") + path + "?" + "sysparm_limit" + "=" + pageSize + query);
      // Encoding is off because the query fragments passed in are already URL-encoded.
      url.setEncode(false);
      int offset = 0;
      RestRequest restRequest;
      // The do-while always sends at least one request. For example, a page size of 10000 and a
      // reported total of 25000 give offsets 0, 10000 and 20000, and then 30000 ends the loop.
      do
      {
         record.set("url", url.toString());
         restRequest = new RestRequest(request);
         try
         {
            request.execute(restRequest, record, this);
         }
         catch (NoRecordException e)
         {
            // A page with no records is logged rather than thrown, and the loop still advances and
            // compares the offset against the total count.
            if (connection.getLogger() != null)
            {
               connection.getLogger().log(1, Messages.LOG_CATEGORY, e);
            }
         }
         offset += pageSize;
         String offsetValue = StringUtil.valueOf(offset);
         // The first pass adds sysparm_offset and later passes replace it, so the URL holds a
         // single offset.
         if (url.hasParameter("sysparm_offset"))
         {
            url.setParameter("sysparm_offset", offsetValue);
         }
         else
         {
            url.addParameter("sysparm_offset", offsetValue);
         }
      }
      while (offset < restRequest.getTotalCount());
   }

   public void applyLabel(ColumnDef column, ArrayList<String> list)
   {
      // Searches the names in order and stops at the first label whose element equals the column
      // name, ignoring case; with no match, the column's label is left as it was.
      for (String name : list)
      {
         String key = StringUtil.toLowerCase(name);
         if (labelsByColumn.containsKey(key))
         {
            for (ColumnLabel label : labelsByColumn.get(key))
            {
               if (StringUtil.equalsIgnoreCase(label.element, column.name))
               {
                  column.label = label.label;
                  return;
               }
            }
         }
      }
   }

   private boolean isMissingTable(String tableName) throws QueryException
   {
      // A table counts as missing when the listing gives no internal name for it.
      return StringUtil.isNullOrEmpty(metadataSource.getTableProperty(tableName, "other:internalname"));
   }

   @Override
   public String getWhereClause()
   {
     return null;
   }
}
