/*
 * Script element allowed only directly inside a call or enum element and taking no attributes;
 * execute runs its compiled children in order between enter and leave on the context.
 */
package BeldeNo;

import java.util.Enumeration;

public class LastElement implements ScriptElement
{
	static final TagNameSet lastTag = new TagNameSet("last", "rsb:last", "api:last", "arc:last"); //$NON-NLS-1$
	
	private String tagName = null;          // for exception message
	private DomElement element;
	
	public LastElement(DomElement element) throws ElementException
	{
		super();
		
		this.element = element;
		tagName = lastTag.nameOf(element);
		
		ElementCheck.requireParent(this.element.getParent());
		
		// The parent must already be compiled when this constructor runs, since the check reads
		// the parent's compiled object.
		if(!(this.element.getParent().compiled instanceof CallElement) && !(this.element.getParent().compiled instanceof EnumElement))
			throw new ElementException(getTagName(), getTagName() + " can only be within " + TagNameSet.qualify(getTagName(), "call") + " or " + TagNameSet.qualify(getTagName(), "enum") + ".", this.element);  //$NON-NLS-1$//$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  
		
		if(element.attributes != null && element.attributes.size() != 0)
			throw new ElementException(getTagName(), getTagName() + " should not have any attributes.", this.element); //$NON-NLS-1$		
	}
	
	@Override
	public void execute(ScriptContext context) throws ProcessingException
	{
	    context.setLine(this.element.line);
	    context.enter(this);
	    
	    try
	    {
	      ScriptElement child;
	      Enumeration children = this.element.getChildren().elements();
	      while(children.hasMoreElements())
	      {
	        DomElement childElement = (DomElement)children.nextElement();
	        child = (ScriptElement)childElement.compiled;
	        // Children without a compiled element are skipped.
	        if(child != null)
	          child.execute(context);
	      }
	    }
	    catch(ProcessingException ne)
	    {
	      // The error is reported to the context and rethrown; leave in finally runs on every
	      // path.
	      context.onError(this, ne);
	      throw ne;
	    }
	    finally
	    {
	      context.leave(this);
	    }
  }

	public String getTagName()
	{
		return this.tagName;
	}
}
