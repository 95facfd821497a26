package BeldeNo;

import java.util.ArrayList;

/** The paging tokens still to run: the start offsets of the pages after the first. */
public class TokenList extends ArrayList<String> {
}
