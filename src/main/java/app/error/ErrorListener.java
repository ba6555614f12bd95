/*
 * Declares one callback that receives a Throwable together with a context string.
 */
package app.error;

public interface ErrorListener {
  void onError(Throwable error, String context);
}
