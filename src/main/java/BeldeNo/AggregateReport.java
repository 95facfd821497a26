/*
 * Runs a SELECT as a REST GET and rewrites each returned row. execute builds the request URL from
 * the statement and the record's BaseUrl. It also records which columns need index lookup or value
 * conversion in aggregates, collects name mappings in fieldNames, and hands the request to
 * request.execute with this object as the handler. process is the per-row callback: on the first
 * row it builds the column index map, and on every row it converts duration, time and currency
 * values, copies stats and group-by values under their output names, and flushes the row.
 * aggregates, result, fieldNames and mirrorNames carry state from execute into process.
 */
package BeldeNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AggregateReport extends SqlFeedQuery implements QueryHandler, RowHandler
{
  /**
   * Raw value kinds that process converts; None means the value is not reformatted, though empty
   * values are still turned into null.
   */
  public enum DataType
  {
    None,
    GLIDE_DURATION,
    GLIDE_TIME,
    CURRENCY
  }

  /**
   * Columns whose position in each row must be resolved on the first row; filled by execute, read
   * on every process call.
   */
  private ArrayList<AggregateColumn> aggregates = new ArrayList<AggregateColumn>();
  /**
   * Maps column names to indexes and stays null until the first row arrives; being non-null is
   * what makes the index setup run only once.
   */
  private HashMap result = null;
  private Hashtable<String, String> fieldNames = new Hashtable<String, String>();
  private Hashtable mirrorNames = new Hashtable();

  public AggregateReport()
  {
  }

  @Override
  public void execute(Config context) throws ProcessingException
  {
    prepare(context, StatementType.SELECT);

    String table = toInternalName(statement.getTableName().toLowerCase(), false);
    // The display value parameter is appended directly after this text, so the built query
    // supplies the separator before it.
    String pk = writer.buildQuery((Query) statement);

    String baseUrl = record.get("BaseUrl"); //$NON-NLS-1$
    String url;
    // For the items table the URL keeps only the part of BaseUrl before now/v1 and switches to the
    // catalog items path. BaseUrl must contain now/v1, or indexOf returns -1 and substring(0, -1)
    // throws.
    if (StringUtil.equalsIgnoreCase(table, "items")) //$NON-NLS-1$
    {
      url = baseUrl.substring(0, baseUrl.indexOf("now/v1")) + "sn_sc/servicecatalog/items" + pk; //$NON-NLS-1$ //$NON-NLS-2$
    }
    else
    {
      // When the writer collected stats, "table" in the base URL is replaced with "stats", so the
      // request goes to that path instead.
      String tableURL = writer.stats.size() == 0 ? baseUrl : StringUtil.replace(baseUrl, "table", "stats"); //$NON-NLS-1$ //$NON-NLS-2$
      url = tableURL + table + pk + "sysparm_display_value=" + displayModeToString(displayMode); //$NON-NLS-1$
    }

    if (excludeReferenceLink)
      url = url + "&sysparm_exclude_reference_link=true"; //$NON-NLS-1$

    for (Column column : columns.getColumns())
    {
      boolean reference = StringUtil.equalsIgnoreCase(
          column.getProperty("other:internaldatatype"), "reference"); //$NON-NLS-1$ //$NON-NLS-2$
      boolean domainId = StringUtil.parseBoolean(column.getProperty(
          "other:domainid"), false); //$NON-NLS-1$
      AggregateReport.DataType dataType = parseDataType(column
          .getProperty("other:internaldatatype")); //$NON-NLS-1$
      int lt = column.getDataType();

      // A column is tracked when display mode ALL needs every index resolved, when it is a
      // reference or domain id whose value arrives under a suffixed key, when its data type code
      // is 3, 91, 92 or 93, or when it is a duration needing conversion.
      if (displayMode == DisplayMode.ALL || reference || domainId
          || lt == 3 || lt == 92 || lt == 91 || lt == 93
          || dataType == DataType.GLIDE_DURATION)
        aggregates.add(new AggregateColumn(column.getName(), reference,
            dataType,
            column.getProperty("other:internalname"), //$NON-NLS-1$
            domainId, column.getProperty("other:displayvaluepath"))); //$NON-NLS-1$

      // Both mappings are collected for every column, tracked or not; process applies them on the
      // first row.
      MappingUtil.addProperty(column, fieldNames, "other:internalname"); //$NON-NLS-1$

      MappingUtil.addAggregate(column, record, "other:aggregate", //$NON-NLS-1$
          "aggregatexpaths#", "aggregatenames#"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    record.set("url", url); //$NON-NLS-1$
    record.set("requesttype", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
    record.set("jsonPath", "/json/result"); //$NON-NLS-1$ //$NON-NLS-2$

    // The RestRequest is kept so that, after the request runs, its total count can set the
    // statement's batch tokens.
    RestRequest restRequest = new RestRequest(request);
    request.execute(restRequest, record, this);
    
    setBatchTokens(statement, restRequest.getTotalCount());
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public void process(RowData rd) throws ProcessingException
  {
    // Index setup happens once; later rows reuse result and each AggregateColumn's index.
    if (result == null)
    {
      result = rd.getColumnIndexes();

      MappingUtil.renameColumns(result, fieldNames);

      // add the mirror columns
      MappingUtil.addMirrorColumns(result, columns, query.getSelectedColumns(), mirrorNames, "other:mirror"); //$NON-NLS-1$

      for (AggregateReport.AggregateColumn colInfo : aggregates)
      {
        // In ALL mode the raw value sits under the display path joined with the name, or under the
        // name plus _value. When found, the plain name is mapped to the same index so the value is
        // also reachable by name.
        if (displayMode == DisplayMode.ALL)
        {
          String columnMatch;
          if (colInfo.hasDisplayPath)
            columnMatch = StringUtil.joinPath(colInfo.displayPath, colInfo.name);
          else
            columnMatch = colInfo.name + "_value"; //$NON-NLS-1$

          Object a = result.get(columnMatch);
          if (a != null)
          {
            colInfo.index = (Integer) a;
            result.put(colInfo.name, colInfo.index);
          }
        }
        else
        {
          // In other modes only references and domain ids get a suffix: _display_value in TRUE
          // mode, _value otherwise. Example: reference column caller in TRUE mode looks up
          // caller_display_value. If that lowercased key is missing and an internal name exists,
          // the internal name with the same suffix is tried instead.
          String columnMatch = colInfo.name +
            (colInfo.reference || colInfo.domainId ? (displayMode == DisplayMode.TRUE ? "_display_value" : "_value") : ""); //$NON-NLS-1$ //$NON-NLS-2$

          if (!StringUtil.isNullOrEmpty(colInfo.internalName) && !result.containsKey(columnMatch
              .toLowerCase()))
          {
            columnMatch = colInfo.internalName +
              (colInfo.reference || colInfo.domainId ? (displayMode == DisplayMode.TRUE ? "_display_value" : "_value") : ""); //$NON-NLS-1$ //$NON-NLS-2$
          }

          Object a = result.get(columnMatch.toLowerCase());
          if (a != null)
          {
            colInfo.index = (Integer) a;
            // Only suffixed columns get an alias under the plain name; unsuffixed ones already sit
            // under their own name.
            if (colInfo.reference || colInfo.domainId)
              result.put(colInfo.name, colInfo.index);
          }
        }
      }
    }

    Vector args = rd.getValues();
    MappingUtil.copyMirrorValues(result, args, mirrorNames);

    // convert the raw values of duration, time and currency columns
    for (AggregateReport.AggregateColumn colInfo : aggregates)
    {
      // Columns left at index -1 because no key matched, or whose index lies beyond this row's
      // values, are skipped.
      if (colInfo.index.intValue() > -1 && colInfo.index.intValue() < args.size())
      {
        String s = (String) args.get(colInfo.index);
        if (!StringUtil.isNullOrEmpty(s))
        {
          if (colInfo.dataType == DataType.GLIDE_DURATION)
          {
            // Durations are turned into their difference from the epoch start only where the raw
            // value is returned. That is ALL mode without a display path, or any mode other than
            // TRUE and ALL; display values are left as they are.
            if ((!colInfo.hasDisplayPath && displayMode == DisplayMode.ALL) ||
              (displayMode != DisplayMode.TRUE && displayMode != DisplayMode.ALL))
            {
              // duration as the difference from the epoch start
              s = GlideDateTime.parse(s, true).diff(GlideDateTime.parse("1970-01-01 00:00:00", true), 3) + ""; //$NON-NLS-1$ //$NON-NLS-2$
            }
          }
          else if (colInfo.dataType == DataType.GLIDE_TIME)
          {
            // Time values keep only their time of day, as HH:mm:ss.
            s = GlideDateTime.parse(s, true).format("HH:mm:ss");
          }
          else if (colInfo.dataType == DataType.CURRENCY)
          {
            s = StringUtil.normalizeCurrency(s);
          }
        }
        else
        {
          // Empty reference values are written back unchanged.
          if (!colInfo.reference)
          {
            // empty durations become 0, other empty values null
            if (colInfo.dataType == DataType.GLIDE_DURATION)
              s = "0"; //$NON-NLS-1$
            else
              s = null;
          }
        }

        // The converted value replaces the raw one in place, so the later steps and flushRow see
        // it.
        args.set(colInfo.index, s);
      }
    }

    // Each stats key with a non-empty value in this row is also set under the output name the
    // writer maps it to.
    Enumeration aggregateKeys = StringUtil.keys(writer.stats);
    while (aggregateKeys.hasMoreElements())
    {
      String key = (String) aggregateKeys.nextElement();
      if (!StringUtil.isNullOrEmpty(rd.get(key)))
        rd.set(writer.stats.get(key), rd.get(key));
    }

    // pair each "groupby_fields*_field" name with the matching "groupby_fields*_value" value
    for (String key : rd.findKeys("groupby_fields*_field")) //$NON-NLS-1$
    {
      String fieldName = rd.get(key);
      // Example: key groupby_fields0_field loses its trailing field and gains value, giving
      // groupby_fields0_value. That value, if non-empty, is stored under the field name held by
      // the _field entry.
      String val = rd.get(key.substring(0, key.length() - "field".length()) + "value"); //$NON-NLS-1$ //$NON-NLS-2$
      if (!StringUtil.isNullOrEmpty(val))
        rd.set(fieldName, val);
    }
    
    // Runs last, so the emitted row carries every rewrite above.
    request.flushRow();
  }

  /**
   * Maps the internal data type property to a DataType, ignoring case; null and unknown names give
   * None.
   */
  protected static AggregateReport.DataType parseDataType(String s)
  {
    if (s == null)
      return AggregateReport.DataType.None;
    else
    {
      String internalDataTye = s.toLowerCase();
      if (internalDataTye.equals("glide_duration")) //$NON-NLS-1$
        return AggregateReport.DataType.GLIDE_DURATION;
      else if (internalDataTye.equals("glide_time")) //$NON-NLS-1$
        return AggregateReport.DataType.GLIDE_TIME;
      else if (internalDataTye.equals("currency")) //$NON-NLS-1$
        return AggregateReport.DataType.CURRENCY;
      else
        return AggregateReport.DataType.None;
    }
  }

  /**
   * Per-column lookup state: the flags decide which key names process tries, and index holds the
   * column's resolved position in each row's values.
   */
  class AggregateColumn
  {
    public String internalName; // regardless of label, for dealing with namespaces
    public String name;
    public boolean reference;
    public AggregateReport.DataType dataType;
    public boolean domainId;
    /**
     * Stays -1 until process finds a matching key, which makes the conversion loop skip the
     * column.
     */
    public Integer index = -1;
    public String displayPath; // may differ from name (label)
    public boolean hasDisplayPath;

    public AggregateColumn(String name, boolean reference,
                             AggregateReport.DataType dataType, String internalName,
                             boolean domainId, String displayPath)
    {
      super();
      this.name = name;
      this.reference = reference;
      this.dataType = dataType;
      this.internalName = internalName;
      this.domainId = domainId;
      this.displayPath = displayPath;
      // Computed once, so process can branch on a display path without rechecking the string.
      this.hasDisplayPath = !StringUtil.isNullOrEmpty(displayPath);
    }

  }

}
