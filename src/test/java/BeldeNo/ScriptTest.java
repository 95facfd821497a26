/*
 * Compiles short rsb:script documents and runs them with a new ScriptContext to check conditions,
 * enumeration and element errors. The scripts record results by appending to r# or other "#"
 * attributes, then call rsb:push, which adds an item to the returned list in push order. The last
 * test compiles the bundled sys_data.rsd definition and calls its operations.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ScriptTest {

  private static List<ScriptItem> run(String body) throws Exception {
    return Script.compile("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n" + body + "\n</rsb:script>")
        .run("GET", new ScriptContext());
  }

  private static String mark(String condition, String name) {
    // Appends name to r only when the condition holds, so the final list of r shows which
    // conditions passed.
    return "<rsb:if " + condition + "><rsb:set attr=\"r#\" value=\"" + name + "\"/></rsb:if>";
  }

  @Test
  void conditionsTestAttributesItemsAndExpressions() throws Exception {
    List<ScriptItem> out = run("<rsb:set attr=\"n\" value=\"9\"/><rsb:set attr=\"s\" value=\"Abc\"/><rsb:set item=\"other\" attr=\"x\" value=\"1\"/>"
        + mark("attr=\"s\" value=\"Abc\" operator=\"equals\"", "equals")
        + mark("attr=\"s\" value=\"abc\" operator=\"equals\"", "no")
        + mark("attr=\"s\" value=\"abc\" operator=\"EqualsIgnoreCase\"", "ignorecase")
        + mark("attr=\"s\" value=\"x\" operator=\"notequals\"", "notequals")
        + mark("attr=\"n\" value=\"10\" operator=\"lessthan\"", "numeric")
        + mark("attr=\"s\" value=\"B\" operator=\"lessthan\"", "text")
        + mark("attr=\"missing\" operator=\"null\"", "null")
        + mark("attr=\"s\"", "notnull")
        + mark("attr=\"s\" operator=\"hasvalue\"", "hasvalue")
        + mark("item=\"other\" attr=\"x\" value=\"[n]\" operator=\"lessthan\"", "item")
        + mark("attr=\"other.x\" value=\"1\" operator=\"equals\"", "dotted")
        + mark("exp=\"[n] &gt; 5 AND '[s]' LIKE 'A%'\"", "exp")
        + "<rsb:if attr=\"s\" value=\"z\" operator=\"equals\"><rsb:set attr=\"r#\" value=\"no\"/>"
        + "<rsb:else><rsb:set attr=\"r#\" value=\"else\"/></rsb:else></rsb:if><rsb:push/>");
    // "no" is missing because equals is case sensitive; "numeric" shows 9 < 10 compared as
    // numbers, and "text" shows "Abc" < "B" compared as text; "else" appears because s is not "z".
    assertEquals("[equals, ignorecase, notequals, numeric, text, null, notnull, hasvalue, item, dotted, exp, else]",
        out.get(0).getValues("r").toString());
  }

  @Test
  void enumRunsPerValueWithBreakContinueAndLast() throws Exception {
    // Five values, a to e: continue skips b, break stops at d, so only a and c reach the body.
    List<ScriptItem> out = run("<rsb:set attr=\"v#\" value=\"a\"/><rsb:set attr=\"v#\" value=\"b\"/><rsb:set attr=\"v#\" value=\"c\"/>"
        + "<rsb:set attr=\"v#\" value=\"d\"/><rsb:set attr=\"v#\" value=\"e\"/>"
        + "<rsb:enum attr=\"v\"><rsb:if attr=\"_value\" value=\"b\" operator=\"equals\" action=\"continue\"/>"
        + "<rsb:if attr=\"_value\" value=\"d\" operator=\"equals\" action=\"break\"/>"
        + "<rsb:set attr=\"seen#\" value=\"[_index]:[_value]\"/><rsb:last><rsb:set attr=\"last#\" value=\"[_value]\"/></rsb:last></rsb:enum>"
        + "<rsb:set item=\"x\" attr=\"y\" value=\"z\"/><rsb:push item=\"x\"/><rsb:push/>");
    // The push of item x ran first, so it is element 0, and the default item is element 1.
    assertEquals("z", out.get(0).getValue("y"));
    // _index counts from 1, so c, the third value, shows as 3.
    assertEquals("[1:a, 3:c]", out.get(1).getValues("seen").toString());
    // rsb:last ran once, with _value d, the value the loop broke on.
    assertEquals("[d]", out.get(1).getValues("last").toString());
    // Reading the bare "v#" name gives the number of values, 5.
    assertEquals("5", out.get(1).getValue("v#"));
  }

  @Test
  void elementErrorsNameTheTagAndLine() throws Exception {
    assertEquals("Unknown attribute foo. [rsb:if, line 2]",
        assertThrows(ElementException.class, () -> run("<rsb:if attr=\"a\" foo=\"b\"/>")).getMessage());
    assertTrue(assertThrows(ElementException.class, () -> run("\n<rsb:if value=\"b\"/>")).getMessage()
        .startsWith("Attribute 'attr' or 'exp' must be specified for rsb:if. [rsb:if, line 3]"));
    assertTrue(assertThrows(ElementException.class, () -> run("<rsb:last/>")).getMessage()
        .startsWith("rsb:last can only be within rsb:call or rsb:enum."));
    // An equals test needs a single value, and m holds two.
    assertTrue(assertThrows(ElementException.class, () -> run("<rsb:set attr=\"m#\" value=\"1\"/><rsb:set attr=\"m#\" value=\"2\"/>"
        + "<rsb:if attr=\"m\" operator=\"equals\"/>")).getMessage().startsWith("The attribute 'm' has more than one value."));
    assertTrue(assertThrows(ElementException.class, () -> run("<rsb:if item=\"nope\" attr=\"x\" value=\"1\" operator=\"equals\"/>"))
        .getMessage().startsWith("Item nope does not exist"));
    assertTrue(assertThrows(ElementException.class, () -> run("<rsb:if exp=\"1 = \"/>")).getMessage().startsWith("Cannot parse expression"));
  }

  @Test
  void serviceScriptsCompileAndCallTheirOperations() throws Exception {
    ScriptContext context = new ScriptContext();
    // The GETDELETED run gets a context with an empty _input item, while the PUT run gets a bare
    // context.
    context.setItem("_input", new ScriptItem());
    Script sysData = Script.compile(ServiceDefinitions.getDefault().getDefinition("sys_data.rsd"));
    assertEquals("Operation servicenowadoGetDeleted is not supported.",
        assertThrows(QueryException.class, () -> sysData.run("GETDELETED", context)).getMessage());
    // A PUT yields no items.
    assertTrue(sysData.run("PUT", new ScriptContext()).isEmpty());
  }
}
