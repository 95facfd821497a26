// Stand-in: the context of a hosting server that runs the connector. No hosting server runs
// here, so nothing creates one; only the members FeatureFlags calls are declared.
package BeldeNo;

public interface ServerContext {
  Environment getEnvironment();

  interface Environment {
    String getVariable(String name);
  }
}
