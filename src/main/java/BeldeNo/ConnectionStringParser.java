package BeldeNo;

/**
 * <p>
 * Utility class for parsing sequentially connection strings and
 * other such configuration strings.
 * The minimum syntax supported is:
 * <pre>key=value;key=value;...</pre>
 * <p>
 * Optionally, the setAllowKeyOnly and setAllowBraces can be called to
 * allow a different syntax:
 * <pre>key[=value];key={value};key[=value];...</pre>
 * <p>
 * Additionally, setSeparator can be called to override the default
 * separator (and thus make the parser able to parse for a different kind
 * of configuration string).
 * <p>
 * value must be either an unquoted string excluding the separator or any
 * string quoted by single or double quotes and containing thus the
 * separator, whitespace and other quotes than the opening and the closing
 * ones (a doubled closing quote stands for the quote itself).
 */
public class ConnectionStringParser {

  /*************************************************************************
   * PRIVATE DATA
   */

  private String connectionString;
  private int position;
  private StringBuffer buffer;
  private boolean allowKeyOnly = false;
  private char separator = ';';
  private boolean allowBraces = false;

  /*************************************************************************
   * CONSTANTS
   */

  private static final int LOOK_FOR_KEY_START = 1;
  private static final int LOOK_FOR_KEY_LAST_CHAR = 2;
  private static final int LOOK_FOR_VALUE_START = 3;
  private static final int LOOK_FOR_VALUE_FIRST_CHAR = 4;
  private static final int LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR = 5;
  private static final int LOOK_FOR_END = 11;
  private static final int LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR = 6;
  private static final int LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR_AFTER_DOUBLE_QUOTE = 7;
  private static final int LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR = 8;
  private static final int LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR_AFTER_SINGLE_QUOTE = 9;
  private static final int LOOK_FOR_WHITESPACE_OR_SEPARATOR = 10;
  private static final int LOOK_FOR_WHITESPACE_OR_END = 12;
  private static final int LOOK_FOR_BRACED_VALUE_NEXT_CHAR = 13;
  private static final int LOOK_FOR_BRACED_VALUE_NEXT_CHAR_AFTER_CLOSING_BRACE = 14;
  private static final int LOOK_FOR_SECOND_CLOSING_BRACE = 15;

  /**
   * Constructs a ConnectionStringParser able to parse the given
   * configuration string.
   * 
   * @param connectionString
   *          the configuration string to parse
   * @throws Exception
   *           if connectionString is null
   */
  public ConnectionStringParser(String connectionString) throws Exception {
    if (connectionString == null) {
      throw ExceptionFactory.create("ConnectionStringException", "The connection string is invalid.", new Object[0]);
    }
    this.connectionString = connectionString;
    position = 0;
    buffer = new StringBuffer();
  }

  /*************************************************************************
   * PUBLIC METHODS
   */

  /**
   * Can be called optionally to allow a new syntax, optionally adding
   * key={value} syntax.
   * 
   * @param allowBraces
   *          whether to allow values enclosed in braces
   */
  public void setAllowBraces(boolean allowBraces) {
    this.allowBraces = allowBraces;
  }

  /**
   * Can be called optionally to allow a new syntax, optionally adding
   * keys given without any =value part.
   * 
   * @param allowKeyOnly
   *          whether to allow key-only elements
   */
  public void setAllowKeyOnly(boolean allowKeyOnly) {
    this.allowKeyOnly = allowKeyOnly;
  }

  /**
   * Overrides the default ';' separator between elements.
   * 
   * @param separator
   *          the element separator
   */
  public void setSeparator(char separator) {
    this.separator = separator;
  }

  /**
   * Parses the string for the next key/value pair, eventually only the
   * key if setAllowKeyOnly was set to true.
   * Note that an incomplete pair will be parsed as a complete pair if it
   * is the end of the string, thus the key and value may be null after
   * this method is called.
   * 
   * @return a triplet of String matching the string, key and value
   *         elements or null if the string has been consumed
   * @throws Exception
   *           if the string has not a valid syntax
   */
  public ConnectionStringElement parseNext() throws Exception {
    if (position >= connectionString.length()) {
      return null;
    }
    ConnectionStringElement pair = new ConnectionStringElement();
    buffer.setLength(0);
    int state = LOOK_FOR_KEY_START;
    int length = connectionString.length();
    char c = 0;

    for (; position < length; ++position) {
      c = connectionString.charAt(position);
      switch (state) {
      case LOOK_FOR_VALUE_START:
        if ('=' == c) {
          state = LOOK_FOR_KEY_LAST_CHAR;
          buffer.append('=');
        }
        else {
          pair.keyText = trimTrailing(buffer);
          pair.key = StringUtil.normalize(pair.keyText);
          if (pair.key == null || pair.key.length() == 0) {
            throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
                new Object[]{Integer.valueOf(position)});
          }
          if (!isValidKeyName(pair.key, separator)) {
            throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string key name [{0}]",
                new Object[]{pair.key});
          }
          buffer.setLength(0);
          state = LOOK_FOR_VALUE_FIRST_CHAR;
        }
        break;
      case LOOK_FOR_KEY_START:
        if (separator == c || Character.isWhitespace(c)) {
          // continue
        }
        else if ('\u0000' == c) {
          state = LOOK_FOR_END;
        }
        else if ('=' == c) {
          state = LOOK_FOR_VALUE_START;
        }
        else {
          state = LOOK_FOR_KEY_LAST_CHAR;
          buffer.append(c);
        }
        break;
      case LOOK_FOR_KEY_LAST_CHAR:
        if ('=' == c) {
          state = LOOK_FOR_VALUE_START;
        }
        else if (allowKeyOnly && separator == c) {
          state = LOOK_FOR_WHITESPACE_OR_END;
          pair.keyText = trimTrailing(buffer);
          pair.key = StringUtil.normalize(pair.keyText);
        }
        else {
          buffer.append(c);
        }
        break;
      case LOOK_FOR_VALUE_FIRST_CHAR:
      case LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR:
      case LOOK_FOR_WHITESPACE_OR_SEPARATOR:
        // handled after the switch
        break;
      case LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR:
        if ('"' == c) {
          state = LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR_AFTER_DOUBLE_QUOTE;
        }
        else if ('\u0000' == c) {
          throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
              new Object[]{Integer.valueOf(position)});
        }
        else {
          buffer.append(c);
        }
        break;
      case LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR_AFTER_DOUBLE_QUOTE:
        if ('"' == c) {
          state = LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR;
          buffer.append(c);
        }
        else {
          pair.value = extractValue(buffer, false);
          state = LOOK_FOR_WHITESPACE_OR_SEPARATOR;
        }
        break;
      case LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR:
        if ('\'' == c) {
          state = LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR_AFTER_SINGLE_QUOTE;
        }
        else if ('\u0000' == c) {
          throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
              new Object[]{Integer.valueOf(position)});
        }
        else {
          buffer.append(c);
        }
        break;
      case LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR_AFTER_SINGLE_QUOTE:
        if ('\'' == c) {
          state = LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR;
          buffer.append(c);
        }
        else {
          pair.value = extractValue(buffer, false);
          state = LOOK_FOR_WHITESPACE_OR_SEPARATOR;
        }
        break;
      case LOOK_FOR_END:
        if (c != 0 && !Character.isWhitespace(c)) {
          throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
              new Object[]{Integer.valueOf(position)});
        }
        break;
      case LOOK_FOR_BRACED_VALUE_NEXT_CHAR:
        if ('}' == c) {
          state = LOOK_FOR_BRACED_VALUE_NEXT_CHAR_AFTER_CLOSING_BRACE;
        }
        else if ('\u0000' == c) {
          throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
              new Object[]{Integer.valueOf(position)});
        }
        else {
          buffer.append(c);
        }
        break;
      case LOOK_FOR_BRACED_VALUE_NEXT_CHAR_AFTER_CLOSING_BRACE:
        if ('}' == c) {
          state = LOOK_FOR_BRACED_VALUE_NEXT_CHAR;
          buffer.append(c);
        }
        else {
          pair.value = extractValue(buffer, false);
          state = LOOK_FOR_WHITESPACE_OR_SEPARATOR;
        }
        break;
      case LOOK_FOR_SECOND_CLOSING_BRACE:
        if ('}' == c) {
          state = LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR;
        }
        else {
          buffer.append('}');
          state = LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR;
        }
        break;
      default:
        throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
            new Object[]{Integer.valueOf(position)});
      }
      if (state == LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR) {
        if (separator == c) {
          break; // finished with this triplet
        }
        buffer.append(c);
      }
      else if (state == LOOK_FOR_VALUE_FIRST_CHAR) {
        if ('\'' == c) {
          state = LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR;
        }
        else if ('"' == c) {
          state = LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR;
        }
        else if (allowBraces && '{' == c) {
          state = LOOK_FOR_BRACED_VALUE_NEXT_CHAR;
        }
        else if (allowBraces && '}' == c) {
          state = LOOK_FOR_SECOND_CLOSING_BRACE;
        }
        else if (separator == c || c == 0) {
          break; // finished with this triplet
        }
        else {
          state = LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR;
          buffer.append(c);
        }
      }
      else if (state == LOOK_FOR_WHITESPACE_OR_SEPARATOR || state == LOOK_FOR_WHITESPACE_OR_END) {
        if (!Character.isWhitespace(c)) {
          if (separator == c) {
            break; // finished with this triplet
          }
          else if (c == 0) {
            state = LOOK_FOR_END;
          }
          else {
            throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
                new Object[]{Integer.valueOf(position)});
          }
        }
      }
    }

    switch (state) {
    case LOOK_FOR_KEY_START:
    case LOOK_FOR_VALUE_FIRST_CHAR:
    case LOOK_FOR_END:
      break;
    case LOOK_FOR_KEY_LAST_CHAR:
      if (allowKeyOnly) {
        pair.keyText = trimTrailing(buffer);
        pair.key = StringUtil.normalize(pair.keyText);
        pair.value = null;
        break;
      }
      throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
          new Object[]{Integer.valueOf(position)});
    case LOOK_FOR_VALUE_START:
      pair.keyText = trimTrailing(buffer);
      pair.key = StringUtil.normalize(pair.keyText);
      if (pair.key == null || pair.key.length() <= 0) {
        throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
            new Object[]{Integer.valueOf(position)});
      }
      break;
    case LOOK_FOR_UNQUOTED_VALUE_LAST_CHAR:
      pair.value = extractValue(buffer, true);
      // a value made only of whitespace is trimmed to an empty string
      if (pair.value.length() > 0) {
        char last = pair.value.charAt(pair.value.length() - 1);
        if ('\'' == last || '"' == last) {
          throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
              new Object[]{Integer.valueOf(position)});
        }
      }
      break;
    case LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR:
    case LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR:
    case LOOK_FOR_BRACED_VALUE_NEXT_CHAR:
      throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
          new Object[]{Integer.valueOf(position)});
    case LOOK_FOR_DOUBLE_QUOTED_VALUE_NEXT_CHAR_AFTER_DOUBLE_QUOTE:
    case LOOK_FOR_SINGLE_QUOTED_VALUE_NEXT_CHAR_AFTER_SINGLE_QUOTE:
    case LOOK_FOR_WHITESPACE_OR_SEPARATOR:
    case LOOK_FOR_BRACED_VALUE_NEXT_CHAR_AFTER_CLOSING_BRACE:
      pair.value = extractValue(buffer, false);
      break;
    case LOOK_FOR_WHITESPACE_OR_END:
      pair.value = null;
      break;
    default:
      throw ExceptionFactory.create("ConnectionStringException", "Invalid connection string syntax at index [{0}]",
          new Object[]{Integer.valueOf(position)});
    }
    if ((separator == c) && (position < connectionString.length())) {
      ++position;
    }
    return pair;
  }

  /*************************************************************************
   * PRIVATE METHODS
   */

  private static String trimTrailing(StringBuffer buffer) {
    int length = buffer.length();
    while ((0 < length) && Character.isWhitespace(buffer.charAt(length - 1))) {
      --length;
    }
    return buffer.substring(0, length);
  }

  private static String extractValue(StringBuffer buffer, boolean trim) {
    int start = 0;
    int length = buffer.length();
    if (trim) {
      while ((start < length) && Character.isWhitespace(buffer.charAt(start))) {
        ++start;
      }
      while ((0 < length) && Character.isWhitespace(buffer.charAt(length - 1))) {
        --length;
      }
    }
    return buffer.substring(start, length);
  }

  /**
   * Checks that the given String can be used as a key in the configuration
   * string.
   * 
   * @param key
   *          the String to check for validity
   * @param separator
   *          the configuration string's element separator to check against
   * @return true if the String is valid
   */
  private static boolean isValidKeyName(String key, char separator) {
    return (null != key) && (0 < key.length()) && (!(separator == key.charAt(0))) && !Character.isWhitespace(key
        .charAt(0)) && (-1 == key.indexOf('\u0000'));
  }

}
