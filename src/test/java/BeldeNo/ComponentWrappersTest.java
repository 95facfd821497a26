/*
 * Runs four wrapper classes through one shared check. Each wrapper has a process(String) method
 * that reads a property by name, or sets one when given "name=value". Each also has event methods
 * that a wrapper built with a listener forwards to that listener. recorder makes a dynamic proxy
 * that logs every method name into calls, so forwarding is proven by comparing those names with
 * the ones fired.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ComponentWrappersTest {
  /**
   * JUnit makes a new instance for each test method, so this list starts empty in each test.
   */
  private final List<String> calls = new ArrayList<>();

  @SuppressWarnings("unchecked")
  private <T> T recorder(Class<T> type) {
    // Every call on the proxy appends the method name to calls and returns null.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      calls.add(m.getName());
      return null;
    });
  }

  /** Calls every event method of the interface on the wrapper, and returns the names called. */
  private static List<String> fireAll(Object wrapper, Class<?> events) throws Exception {
    List<String> names = new ArrayList<>();
    for (Method m : events.getMethods()) {
      Object[] args = new Object[m.getParameterCount()];
      Class<?>[] types = m.getParameterTypes();
      for (int i = 0; i < args.length; i++)
        args[i] = types[i] == int.class ? 0 : types[i] == long.class ? 0L : types[i] == boolean.class ? false : null;
      // The method is looked up on the wrapper with the interface's parameter types, so the
      // wrapper must declare a public method with the same name and signature.
      wrapper.getClass().getMethod(m.getName(), types).invoke(wrapper, args);
      names.add(m.getName());
    }
    return names;
  }

  private static String process(Object wrapper, String text) throws Exception {
    try {
      return (String) wrapper.getClass().getMethod("process", String.class).invoke(wrapper, text);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so that assertThrows sees the exception process itself
      // threw.
      throw (Exception) e.getCause();
    }
  }

  /** The default the constructor set, a changed value, an unknown name, and the events. */
  private void check(Object withListener, Object without, Class<?> events, String property, String byDefault,
      Class<? extends RuntimeException> unchecked) throws Exception {
    assertEquals(byDefault, process(withListener, property));
    // The value is set under the lowercased name and read back under the original one, so property
    // names are matched without regard to case.
    process(withListener, property.toLowerCase() + "=30");
    assertEquals("30", process(withListener, property));
    assertEquals(byDefault, process(without, property));
    // An unknown name surfaces as the given unchecked type with an EngineException as its cause.
    RuntimeException e = assertThrows(unchecked, () -> process(without, "NoSuchProperty"));
    assertInstanceOf(EngineException.class, e.getCause());
    // Only the forwards from withListener are recorded; on the next line, firing events on the
    // wrapper without a listener only has to not throw.
    assertEquals(fireAll(withListener, events), calls);
    fireAll(without, events);
  }

  @Test
  void delegatingSession() throws Exception {
    check(new DelegatingSession(recorder(LogSink.class)), new DelegatingSession(), ProcessListener.class, "Status", "ok",
        RuntimeWrapException.class);
  }

  @Test
  void eventForwarder() throws Exception {
    check(new EventForwarder(recorder(ProgressListener.class)), new EventForwarder(), EngineListener.class, "Timeout", "0",
        RuntimeWrapException.class);
  }

  @Test
  void feedListener() throws Exception {
    check(new FeedListener(recorder(EventSink.class)), new FeedListener(), FeedEventListener.class, "Timeout", "60",
        RuntimeWrapException.class);
  }

  @Test
  void forwardingListener() throws Exception {
    check(new ForwardingListener(recorder(ClientListener.class)), new ForwardingListener(), ClientEvents.class, "MaxRetries", "3",
        ClientRuntimeException.class);
  }
}
