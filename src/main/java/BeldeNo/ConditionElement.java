/*
 * Implements a conditional script element. The constructor reads and checks its attributes;
 * execute evaluates the condition and runs the compiled children when it holds, or the else branch
 * otherwise. The condition is either an expression in exp, which is parsed, evaluated and cached
 * by its text, or an attribute test that finds an item and applies the operator to the attribute's
 * values. addChild must see the else child before execute runs, because it removes that child from
 * the list the true branch walks. evaluateCondition is static so other element classes can reuse
 * the same logic on a ConditionElement.
 */
package BeldeNo;

import java.util.Enumeration;

// Element that evaluates a condition, given by attributes or by an expression, and runs its children when it holds.
public class ConditionElement implements ChildHandler, ScriptElement
{
  /**
   * Shared by every instance: maps an expression's evaluated text to its boolean result, so the
   * same text is parsed and evaluated only once.
   */
  private static final SimpleCache<String, Boolean> cache = new SimpleCache<String, Boolean>();
  static final TagNameSet ifTag = new TagNameSet("if", "rsb:if", "api:if", "arc:if"); //$NON-NLS-1$

  private String tagName = null;          // for exception message
  protected AttributeValue attr;
  protected String action;
  protected ScriptElement elseChild;
  protected AttributeValue item;
  /**
   * Default operator: with no operator attribute, the condition tests that the item or attribute
   * exists.
   */
  protected String operator = "notnull"; //$NON-NLS-1$
  protected AttributeValue value;
  protected AttributeValue exp;
  protected DomElement element;
  
  public ConditionElement()
  {
    super();
    tagName = ifTag.defaultName(""); //$NON-NLS-1$
  }
  
  /**
   * Creates the element from its dom element.
   * 
   * @param element an internal dom element that represents this element.
   * @throws ElementException
   */
  public ConditionElement(DomElement element) throws ElementException
  {
    super();

    this.element = element;
    this.tagName = ifTag.nameOf(element);
    this.elseChild = null;

    // Each attribute must be one of attr, value, action, item, operator or exp; any other name
    // aborts construction.
    Enumeration attributes = this.element.attributes.elements();
    int i = 0;
    while (attributes.hasMoreElements())
    {
      DomAttribute attr = (DomAttribute)attributes.nextElement();
      String attrName = attr.getName();
      String attrValue = attr.getValue();

      if (attrName.equalsIgnoreCase("attr")) //$NON-NLS-1$
      {
        this.attr = new AttributeValue(attrValue, this.element);
      }
      else if (attrName.equalsIgnoreCase("value")) //$NON-NLS-1$
      {
        this.value = new AttributeValue(attrValue, this.element);
      }
      else if (attrName.equalsIgnoreCase("action")) //$NON-NLS-1$
      {
        this.action = attrValue;
      }
      else if (attrName.equalsIgnoreCase("item")) //$NON-NLS-1$
      {
        this.item = new AttributeValue(attrValue, this.element);
      }
      else if (attrName.equalsIgnoreCase("operator")) //$NON-NLS-1$
      {
        // Stored normalized; compare and evaluateCondition match it against fixed lowercase names
        // such as equalsignorecase and notnull.
        this.operator = StringUtil.normalize(attrValue);
      }
      else if (attrName.equalsIgnoreCase("exp")) //$NON-NLS-1$
      {
        this.exp = new AttributeValue(attrValue, this.element);
      }
      else
      {
        throw new ElementException(this.tagName, "Unknown attribute " + attrName + ".", this.element); //$NON-NLS-1$ //$NON-NLS-2$
      }
      i++;
    }

    // At least one of attr or exp is required; when both are given, evaluateCondition uses exp.
    if(attr == null && exp == null)
      throw new ElementException(tagName, "Attribute 'attr' or 'exp' must be specified for " + tagName + ".", this.element);    //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ 
  }
  
  /**
   * Comparison logic.
   * @param s1
   * @param s2
   * @return
   */
  private boolean compare(String s1, String s2)
  {
    // The four equality operators compare strings. Of the rest, only lessthan and greaterthan can
    // be true; any other operator yields false.
    if (this.operator.equals("equals")) //$NON-NLS-1$
      return s1.equals(s2);
    else if (this.operator.equals("equalsignorecase")) //$NON-NLS-1$
      return s1.equalsIgnoreCase(s2);
    else if (this.operator.equals("notequals")) //$NON-NLS-1$
      return !s1.equals(s2);
    else if (this.operator.equals("notequalsignorecase")) //$NON-NLS-1$
      return !s1.equalsIgnoreCase(s2);
    else
    {
      try
      {
        // Ordering tries numbers first, so 10 greaterthan 9 is true. If either side fails to
        // parse, it falls back to string order, where abc lessthan abd is true.
        double d1 = Double.parseDouble(s1);
        double d2 = Double.parseDouble(s2);

        if (this.operator.equals("lessthan")) //$NON-NLS-1$
        {
          if (d1 < d2)
            return true;
          else
            return false;
        }
        else if (this.operator.equals("greaterthan")) //$NON-NLS-1$
        {
          if (d1 > d2)
            return true;
          else
            return false;
        }
        else
          return false;
      }
      catch (Exception e)
      {
        if (this.operator.equals("lessthan")) //$NON-NLS-1$
        {
          if (s1.compareTo(s2) < 0)
            return true;
          else
            return false;
        }
        else if (this.operator.equals("greaterthan")) //$NON-NLS-1$
        {
          if (s1.compareTo(s2) > 0)
            return true;
          else
            return false;
        }
        else
          return false;
      }
    }
  }
  
  /**
   * Runs the children when the condition holds, otherwise the else branch.
   */
  @Override
  public void execute(ScriptContext context) throws ProcessingException
  {
    // The line is set before entering, so the context holds this element's position for the rest
    // of the call.
    context.setLine(this.element.line);
    context.enter(this);
    
    try
    {
      if(this.evaluate(context))
      {
        ScriptElement child;
        Enumeration children = this.element.getChildren().elements();
        while(children.hasMoreElements())
        {
          DomElement childElement = (DomElement)children.nextElement();
          child = (ScriptElement)childElement.compiled;

          if(child != null)
            child.execute(context);
        }

        // break and continue are raised only after all children have run, and only when the
        // condition held; other action values are ignored.
        if (this.action != null)
        {
          if (this.action.equalsIgnoreCase("break")) //$NON-NLS-1$
            throw new BreakException(this.element);
          else if (this.action.equalsIgnoreCase("continue")) //$NON-NLS-1$
            throw new ContinueException(this.element);
        }
      }
      else if(this.elseChild != null)
        elseChild.execute(context);
    }
    catch(ProcessingException ne)
    {
      // Errors are reported to the context and rethrown; leave runs in finally, so enter and leave
      // stay paired on every path.
      context.onError(this, ne);
      throw ne;
    }
    finally
    {
      context.leave(this);
    }
  }
  
  /**
   * Does the type of evaluation that is appropriate for the current element.
   * @param context current execution context.
   * @return the boolean result of evaluating the condition on this element
   * @throws ProcessingException
   */
  protected boolean evaluate(ScriptContext context) throws ProcessingException
  {
    return evaluateCondition(this, context);
  }

  /**
   * Generic evaluation for any class that extends ConditionElement. This allows other extension
   * classes to make use of the evaluation logic.
   * @param ce current element
   * @param context current execution context
   * @return the boolean result of evaluating the condition on this element.
   * @throws ProcessingException
   */
  public static boolean evaluateCondition(ConditionElement ce, ScriptContext context) throws ProcessingException
  {
    boolean onConditionEval = false;
    String value;

    if (ce.exp != null)
    {
      String expStr = ce.exp.evaluate(context);
      // An exp that evaluates to null or empty leaves the result false without any parsing.
      if (!StringUtil.isNullOrEmpty(expStr))
      {
        Boolean[] cachedValue = {false};
        // A cache hit skips parsing. The cached result depends only on the text, because the
        // parsed expression is evaluated with no context.
        if (cache.lookup(expStr, cachedValue))
          onConditionEval = cachedValue[0];
        else
        {
          Expression expression = null;
          try
          {
            expression = Expression.parse(expStr, 1);
          }
          catch(ExpressionException ex)
          {
            throw new ElementException(ce.getTagName(), "Cannot parse expression: " + expStr + ". Error: " + StringUtil.getErrorMessage(ex), ce.element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
          if (expression != null)
          {
            try
            {
              value = expression.evaluate(null);
            }
            catch(ExpressionException ex)
            {
              throw new ElementException(ce.getTagName(), "Failed to eval expression: " + expStr + ". Error: " + StringUtil.getErrorMessage(ex), ce.element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            try
            {
              // Example: a result of true gives true, and a result that parseBoolean rejects
              // counts as true whenever it is non-empty.
              onConditionEval = StringUtil.parseBoolean(value, false);
            }
            catch (FormatException ex)
            {
              onConditionEval = StringUtil.isNullOrEmpty(value) ? false : true;
            }
            // Only completed evaluations are cached; parse and evaluation errors throw before
            // reaching here.
            cache.put(expStr, onConditionEval);
          }
        }
      }
    }
    else
    {
      String item = null;
      String attr = null;
      ScriptItem gr = null;

      // item names the item directly, while attr may carry its own item prefix.
      if (ce.item != null)
        gr = context.getItem(ce.item.evaluate(context));

      if (ce.attr != null)
      {
        int pos = -1;
        // Example: attr order.total splits at the first dot into item order and attribute total,
        // and that item replaces any named by item. Without a dot, the attribute is read from the
        // item named by item, or from the current item when item is absent.
        if ((pos = ce.attr.evaluate(context).indexOf('.')) != -1)
        {
          item = ce.attr.evaluate(context).substring(0, pos);
          attr = ce.attr.evaluate(context).substring(pos + 1);

          gr = context.getItem(item);
        }
        else
        {
          attr = ce.attr.evaluate(context);
          if (ce.item == null)
            gr = context.getCurrentItem();
        }
      }

      // For a missing item, null is true, hasvalue is false, notnull stays false, and every other
      // operator is an error.
      if (gr == null)
      {
        if(ce.operator.equals("null")) //$NON-NLS-1$
          onConditionEval = true;
        else if(ce.operator.equals("hasvalue")) //$NON-NLS-1$
          onConditionEval = false;
        else if (!ce.operator.equals("notnull")) //$NON-NLS-1$
        {
          String msg = ""; //$NON-NLS-1$
          if(ce.item != null)
            msg = "Item " + ce.item.evaluate(context); //$NON-NLS-1$
          else if (ce.attr != null)
            msg = "Attribute " + ce.attr.evaluate(context); //$NON-NLS-1$

          throw new ElementException(ce.getTagName(), msg + " does not exist, only null and notnull operators can be evaluated.", ce.element); //$NON-NLS-1$
        }
      }
      else if (attr != null)
      {
        Object attribute = null;
        int num = gr.getValueCount(attr);

        String condition = null;

        if(ce.value != null)
          condition = ce.value.evaluate(context);

        // With a comparison value and at least one attribute value, the operator goes to compare,
        // using the value that getValue returns.
        if(num > 0 && condition != null)
          onConditionEval = ce.compare(gr.getValue(attr), condition);
        else if (ce.operator.equals("null")) //$NON-NLS-1$
        {
          if (num == 0)
            onConditionEval = true;
        }
        else if (ce.operator.equals("notnull")) //$NON-NLS-1$
        {
          if (num > 0)
            onConditionEval = true;
        }
        else if (ce.operator.equals("hasvalue")) //$NON-NLS-1$
        {
          // hasvalue needs a non-null, non-empty value, whereas notnull only needs a value count
          // above zero.
          value = gr.getValue(attr);
          if (value != null && !value.equals("")) //$NON-NLS-1$
            onConditionEval = true;
        }
        else
        {
          // Any other operator that reaches here had no comparison value or no attribute values,
          // so it cannot be evaluated and throws.
          if(num > 1)
            throw new ElementException(ce.getTagName(), "The attribute '" + attr + "' has more than one value. It cannot be compared with a single value.", ce.element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          else if (attribute == null)
            throw new ElementException(ce.getTagName(), "The attribute '" + attr + "' does not exist.", ce.element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          else
          {
            throw new ElementException(ce.getTagName(), "The value '" + ce.value + "' against which the attribute '" + attr + "' was being compared evaluates to null.", ce.element); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
        }
      }
      else
      {
        // An item with no attribute can only be tested for existence: notnull is true here, and
        // null stays false.
        if (ce.operator.equals("notnull")) //$NON-NLS-1$
          onConditionEval = true;
        else if (!ce.operator.equals("null")) //$NON-NLS-1$
          throw new ElementException(ce.getTagName(), "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.", ce.element); //$NON-NLS-1$
      }
    }

    return onConditionEval;
  }
  
  /**
   * Takes an else child out of the children and keeps it as the branch to run
   * when the condition does not hold.
   */
  @Override
  public void addChild(DomElement child)
  {
    // Removing the else child from the dom keeps execute's child loop from running it on the true
    // branch; other children stay in place.
    if(child.compiled instanceof ElseElement)
    {
      this.element.removeChild(child);
      this.elseChild = (ElseElement)child.compiled;
    }
  }
  
  public String getTagName()
  {
    return this.tagName;
  }
}
