package BeldeNo;

/** A config value as held by a ConfigEntry. */
public class ConfigValue {
}
