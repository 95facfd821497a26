package BeldeNo;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/** An element of a script as read: its tag, attributes, children, line, and what it compiles to. */
public class DomElement {
  public final String name;
  /**
   * Attributes are kept in document order.
   */
  public final Vector<DomAttribute> attributes = new Vector<>();
  public final int line;
  /** The ScriptElement this element compiles to, or null for an element that does not run. */
  public Object compiled;
  private final Vector<DomElement> children = new Vector<>();
  private DomElement parent;

  public DomElement(String name, int line) {
    this.name = name;
    this.line = line;
  }

  public Vector<DomElement> getChildren() {
    return children;
  }

  public DomElement getParent() {
    return parent;
  }

  public void removeChild(DomElement child) {
    children.remove(child);
  }

  /** The value of the attribute, by name ignoring case, or null. */
  public String getAttribute(String attrName) {
    // When names differ only in case, the first match wins.
    for (DomAttribute attr : attributes) {
      if (attr.getName().equalsIgnoreCase(attrName))
        return attr.getValue();
    }
    return null;
  }

  /** Reads XML text into elements, keeping the line each element starts on. */
  public static DomElement parse(String text) throws ProcessingException {
    // An array so the anonymous handler can set the root.
    DomElement[] root = new DomElement[1];
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
        private Locator locator;
        private DomElement current;

        @Override
        public void setDocumentLocator(Locator locator) {
          this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
          // The line is the one the parser reports at the start tag event, or 0 when there is no
          // locator.
          DomElement element = new DomElement(qName, locator == null ? 0 : locator.getLineNumber());
          for (int i = 0; i < attrs.getLength(); i++)
            element.attributes.add(new DomAttribute(attrs.getQName(i), attrs.getValue(i)));
          if (current == null) {
            // The first element read becomes the root.
            root[0] = element;
          } else {
            element.parent = current;
            current.children.add(element);
          }
          current = element;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          // Closing a tag moves back to the parent element.
          current = current.parent;
        }
      });
    } catch (Exception e) {
      // Any parser error becomes a ProcessingException for rsb:script that keeps the cause.
      throw new ProcessingException("rsb:script", "The script could not be read: " + StringUtil.getErrorMessage(e), e);
    }
    return root[0];
  }
}
