package BeldeNo;

import java.util.ArrayList;

/** The children of a node of a parsed statement. */
public class NodeList<T> extends ArrayList<T> {
}
