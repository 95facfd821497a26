package BeldeNo;

/** The model that query rules check statements against; this driver's rules need nothing of it. */
public class SqlModel {
}
