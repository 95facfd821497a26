/*
 * Reads rows stored as delimited text in one column value of a row source. The text is loaded and
 * parsed into a RowBuffer on the first hasNext after construction or a full reset. hasNext then
 * advances a cursor through the buffered rows, and getValue reads a named field of the current
 * row. The first parsed row supplies the field names.
 */
package BeldeNo;

import java.util.Hashtable;
import java.util.Vector;

class ValueListReader implements ValueReader
{
  private RowSource source;
  private int index;
  private ColumnKey key;
  private boolean opened;
  private RowBuffer rows;

  public ValueListReader(RowSource source, int index, ColumnKey key)
  {
    super();

    this.source = source;
    this.index = index;
    this.key = key;
  }

  @Override
  public void reset(boolean full) throws Exception
  {
    // A full reset makes the next hasNext reload and reparse the source value; either way, the
    // cursor moves back before the first row.
    if (full)
      opened = false;

    if (rows != null)
      rows.rewind();
  }

  @Override
  public boolean hasNext() throws Exception
  {
    if (!opened)
      load();

    // hasNext also advances, so each call moves to the next row.
    return (rows != null) ? rows.next() : false;
  }

  @Override
  public String getValue(String name) throws Exception
  {
    String value = null;

    if (rows != null)
      value = rows.getField(name);

    return value;
  }

  @Override
  public boolean matches(ColumnKey key)
  {
    // Matches by identity, not by equality.
    return (this.key == key);
  }

  private String getDelimiter() throws Exception
  {
    String delims = ColumnOptions.getDelimiter(key);
    if (StringUtil.isNullOrEmpty(delims))
      delims = ","; //$NON-NLS-1$
    return delims;
  }

  private void load() throws Exception
  {
    Object data;

    opened = true;
    data = source.getObject(index);
    rows = new RowBuffer();

    // A null or empty value leaves the buffer empty, so hasNext returns false.
    if (!StringUtil.isNullOrEmpty((String)data))
    {
      DelimitedParser parser = new DelimitedParser(rows, getDelimiter(), true);
      parser.parse((String)data);
      parser.finish();
    }
  }

  /**
   * Parses and buffers list column data rows.
   */
  static class RowBuffer implements ParseHandler
  {
    /**
     * False until the first endRow: names added before it form the header, and names added after
     * it are field values.
     */
    private boolean finished = false;
    private Hashtable columnIndex = new Hashtable();
    private int columnCount = 0;
    private Vector<Vector<String>> rows = new Vector<Vector<String>>();
    private Vector<String> currentRow;
    private int cursor = -1;

    public RowBuffer()
    {
    }

    public int getRowCount()
    {
      return rows.size();
    }

    public boolean next()
    {
      cursor++;
      return (cursor < getRowCount());
    }

    public void rewind()
    {
      cursor = -1;
    }

    public String getField(String name)
    {
      String value = null;

      if (cursor >= 0 && cursor < getRowCount())
      {
        Vector row = rows.get(cursor);

        // Example: with header id,name and row 7,x, getField("name") returns x. Unknown names, a
        // short row or a cursor outside the rows give null.
        name = StringUtil.normalize(name);
        if (columnIndex.containsKey(name))
        {
          int index = (Integer)columnIndex.get(name);
          if (index >= 0 && index < row.size())
            value = (String)row.get(index);
        }
      }

      return value;
    }

    @Override
    public void addColumn(String name)
    {
      if (!finished)
        columnIndex.put(StringUtil.normalize(name), columnCount++);
      else
      {
        if (currentRow == null)
          currentRow = new Vector<String>();

        currentRow.add(name);
      }
    }

    @Override
    public void endRow()
    {
      finished = true;

      // An endRow with no values adds no row.
      if (currentRow != null && currentRow.size() > 0)
        rows.add(currentRow);

      currentRow = null;
    }

  }
}
