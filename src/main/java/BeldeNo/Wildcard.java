package BeldeNo;

/** The * of a select list: every column. */
public class Wildcard implements SelectItem {
}
