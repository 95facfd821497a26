package BeldeNo;

import java.util.ArrayList;

/** The columns and values of an INSERT or UPDATE. */
public class ItemList extends ArrayList<ListItem> {
}
