package BeldeNo;

/** Base of the config entries; entries can be cloned. */
public class EntryBase implements Cloneable {
}
