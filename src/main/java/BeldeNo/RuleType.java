package BeldeNo;

/** The rules that check a parsed statement before it runs. */
public enum RuleType {
  /**
   * The only rule type; a QueryRule carries it in its type field.
   */
  CriteriaInJoin
}
