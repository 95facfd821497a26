package BeldeNo;

import java.util.HashMap;

/** What the runs of one statement share, such as the paging tokens ("tokenlist"). */
public class Session extends HashMap<String, Object> {
}
