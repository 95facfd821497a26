package BeldeNo;

/** An item of a SELECT list: an expression or a wildcard. */
public interface SelectItem {
}
