/*
 * Holds a set of attributes, each name mapping to a Vector of string values, with an optional
 * prefix list used as a lookup fallback. setValue and addValue resolve names through
 * FeedUtils.findAttributeDef, using the item's case-sensitivity flag, and store under the resolved
 * fullName. setSingleValue and setValues write raw keys. Numbered names of the form name#n address
 * one value, as built by merge and collectMatching. copy and merge give each attribute a new
 * Vector, so the source's lists are not shared.
 */
package BeldeNo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem {
    /**
     * Key to Vector of String values. getAttributes hands out this live map, so callers can change
     * it directly.
     */
    private HashMap attributes = new HashMap();
    /**
     * Created on first getPrefixes call; while null, getValues does no prefix fallback.
     */
    private Vector prefixes = null;
    private boolean caseSensitive = false;

    public RsbItem(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Returns null for a null source. Otherwise it keeps the case flag and gives each key a new
     * Vector holding the same value objects.
     */
    public static RsbItem copy(RsbItem source) throws FeedException {
        if (source == null) return null;
        RsbItem result = new RsbItem(source.isCaseSensitive());
        Enumeration en = StringUtil.keys(source.attributes);
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            result.setValues(name, new Vector((Vector) source.attributes.get(name)));
        }
        return result;
    }

    public void merge(RsbItem source) throws FeedException {
        if (source == null) return;
        Enumeration en = StringUtil.keys(source.attributes);
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            Vector values = new Vector((Vector) source.attributes.get(name));
            // When both flags match, each list is copied under the same key. Otherwise every value
            // is re-set through setValue as name#1, name#2 and so on, so names are resolved under
            // this item's rules. Names that do not resolve are skipped without error because
            // noThrow is true. Example: source "color"=[red, blue] becomes
            // setValue("color#1","red") and setValue("color#2","blue").
            if (source.isCaseSensitive() == this.isCaseSensitive()) {
                setValues(name, values);
            } else {
                for (int i = 0; i < values.size(); i++) {
                    setValue(name + "#" + (i + 1), (String) values.elementAt(i), true);
                }
            }
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) throws FeedException {
        // Only the switch to case-insensitive is blocked once attributes exist; switching to
        // case-sensitive is always allowed.
        if (!caseSensitive && attributes.size() > 0)
            throw new FeedException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
        this.caseSensitive = caseSensitive;
    }

    public HashMap getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    public Vector getPrefixes() {
        if (prefixes == null)
            prefixes = new Vector();
        return prefixes;
    }

    public void setPrefixes(Vector prefixes) {
        this.prefixes = prefixes;
    }

    /**
     * Splits each key into a prefix and a local name at the first ':'. The filter prefix is
     * matched by pattern; without a filter prefix, the key must have no prefix (or feature 5 must
     * be on with local name "*"). The local name is matched by pattern for meta filters and
     * exactly otherwise. Each match is added as a key with value "". Example: key "ns:title" with
     * two values, prefix "ns", local "title", indexed with index -1, adds "ns:title#1" and
     * "ns:title#2".
     */
    public void collectMatching(AttributeDef pathFilter, HashMap collectedKeys, boolean isWildcard) {
        Enumeration en = StringUtil.keys(attributes);
        while (en.hasMoreElements()) {
            int prefixPos = -1, atPos = -1;
            boolean ok1 = false;
            boolean ok2 = false;
            String name = (String) en.nextElement();
            String ptName = "";
            String attrName = "";
            prefixPos = name.indexOf(':');
            if (prefixPos != -1) {
                // a ':' that follows an '@' is not a prefix separator
                atPos = name.indexOf('@');
                // Example: in "ab@c:d" the ':' comes after the '@', so the key has no prefix and
                // its whole text is the local name.
                if (atPos >= 0 && prefixPos > atPos) {
                    prefixPos = -1;
                }
            }
            if (prefixPos != -1) {
                ptName = name.substring(0, prefixPos);
                attrName = name.substring(prefixPos + 1);
            } else {
                attrName = name;
            }
            if (pathFilter.prefix != null) {
                if (PatternMatch.matches(ptName, pathFilter.prefix)) {
                    ok1 = true;
                }
            } else {
                if (ptName.equals(""))
                    ok1 = true;
                if (FeatureFlags.isFeatureSupported(5))
                    if (pathFilter.localName.equals("*"))
                        ok1 = true;
            }
            if (pathFilter.localName != null) {
                if (pathFilter.meta) {
                    if (PatternMatch.matches(attrName, pathFilter.localName))
                        ok2 = true;
                } else {
                    if (pathFilter.localName.equals(attrName))
                        ok2 = true;
                }
            }
            if (ok1 && ok2) {
                Vector values = (Vector) attributes.get(name);
                if (pathFilter.indexed && pathFilter.index == -1) {
                    for (int i = 0; i < values.size(); i++)
                        collectedKeys.put(name + "#" + (i + 1), "");
                } else
                    collectedKeys.put(name, "");
            }
        }
    }

    /**
     * Tries the exact key first. Only if that is missing, prefixes exist and the name has no ':',
     * it tries "prefix:name" for each prefix in order and returns the first hit. Example: prefixes
     * [a, b] and name "x" try "a:x" then "b:x".
     */
    public Vector getValues(String name) {
        Vector result = (Vector) attributes.get(name);
        if (result == null && prefixes != null) {
            int prefixPos = name.indexOf(':');
            if (prefixPos == -1) {
                for (int i = 0; i < prefixes.size(); i++) {
                    String prefix = (String) prefixes.elementAt(i);
                    result = (Vector) attributes.get(prefix + ":" + name);
                    if (result != null) return result;
                }
            }
        }
        return result;
    }

    /**
     * seqno is zero-based. A negative seqno means none was given, and is allowed only when at most
     * one value exists. A seqno past the end returns null.
     */
    public Object getValue(String name, int seqno) throws FeedException {
        Vector values = getValues(name);
        if (values == null)
            return null;
        if (values.size() > 1 && seqno < 0)
            throw new FeedException("rsb:item", "More than one value is available for the attribute '"
                    + name + "'. Please be explicit by using a name of the form attrname#1.");
        if (seqno < 0)
            seqno = 0;
        return seqno < values.size() ? values.get(seqno) : null;
    }

    /**
     * With noThrow set, an unknown name, a meta name or an index over 32768 returns false instead
     * of throwing. Indexed names take a 1-based index, or -1 to append. A null value removes that
     * slot.
     */
    public boolean setValue(String name, String value, boolean noThrow) throws FeedException {
        String attrName;
        AttributeDef attrDef = FeedUtils.findAttributeDef(name, caseSensitive);
        if (attrDef == null) {
            if (noThrow) return false;
            throw new FeedException("rsb:item", "Invalid attribute name: '" + name + "'.");
        }
        if (attrDef.meta) {
            if (noThrow) return false;
            throw new FeedException("rsb:item", "Attribute '" + name + "' is a meta attribute used to find the number of values available. It cannot be set.");
        }
        attrName = attrDef.fullName;
        Vector values;
        if (attrDef.indexed) {
            values = (Vector) attributes.get(attrName);
            if (values == null) {
                // Removing from an indexed attribute that has no list does nothing and returns
                // false.
                if (value == null)
                    return false;
                values = new Vector();
            }
            if (value != null) {
                if (attrDef.index == -1)
                    values.add(value);
                else {
                    if (attrDef.index > 32768) {
                        if (noThrow) return false;
                        throw new FeedException("rsb:item", "An attribute cannot hold more than 32768 values.");
                    }
                    // Gaps are padded with "". Example: an empty list with index 3 becomes ["",
                    // "", value].
                    for (int i = values.size(); i < attrDef.index; i++)
                        values.insertElementAt("", values.size());
                    values.setElementAt(value, attrDef.index - 1);
                }
                attributes.put(attrName, values);
            } else {
                // With index -1 nothing is removed. Emptying the list deletes the key, so absent
                // keys never map to empty lists.
                if (values.size() >= attrDef.index && attrDef.index > 0) {
                    values.removeElementAt(attrDef.index - 1);
                    if (values.size() == 0)
                        attributes.remove(attrName);
                }
            }
        } else {
            setSingleValue(attrName, value);
        }
        return true;
    }

    /**
     * Replaces the whole list with a single value, or deletes the key for null. The name is used
     * raw, without resolution.
     */
    public void setSingleValue(String name, String value) {
        if (value != null) {
            Vector values = new Vector();
            values.insertElementAt(value, 0);
            attributes.put(name, values);
        } else
            attributes.remove(name);
    }

    /**
     * Stores the given Vector reference as the list, so later changes to it show in this item.
     */
    public void setValues(String name, Vector values) {
        if (values != null)
            attributes.put(name, values);
        else
            attributes.remove(name);
    }

    /**
     * Appends to a non-indexed attribute, so such an attribute can gain several values. A null
     * value is ignored, while indexed or meta names throw.
     */
    public void addValue(String name, String value) throws FeedException {
        if (value == null) return;
        AttributeDef attrDef = FeedUtils.findAttributeDef(name, caseSensitive);
        if (attrDef == null)
            throw new FeedException("rsb:item", "Invalid attribute name: '" + name + "'.");
        if (attrDef.meta || attrDef.indexed)
            throw new FeedException("rsb:item", "Attribute '" + name + "' is a meta attribute used to find the number of values available. It cannot be set.");
        String attrName = attrDef.fullName;
        Vector values = (Vector) attributes.get(attrName);
        if (values == null)
            values = new Vector();
        values.add(value);
        attributes.put(attrName, values);
    }

    /**
     * A null argument clears everything by installing a new map, so a map obtained earlier from
     * getAttributes no longer belongs to this item. Otherwise the listed raw keys are removed, and
     * absent ones are ignored.
     */
    public void removeAttributes(Vector removeNames) throws FeedException {
        if (removeNames == null)
            attributes = new HashMap();
        else {
            for (int i = 0; i < removeNames.size(); i++)
                attributes.remove(removeNames.elementAt(i));
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Enumeration en = StringUtil.keys(attributes);
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            sb.append(name).append("=");
            Vector values = getValues(name);
            for (int i = 0; i < values.size(); i++) {
                sb.append((String) values.get(i));
                if (i != values.size() - 1)
                    sb.append(", ");
            }
            sb.append(" \r\n");
        }
        return sb.toString();
    }
}
