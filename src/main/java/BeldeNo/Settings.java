package BeldeNo;

import java.util.Properties;

/** Settings of a feed store; "url" names the feed to read. */
public class Settings extends Properties {
}
