/*
 * Abstract connection base that keeps every no-op callback inherited from ConnectionAdapter.
 */
package app.network.monitor;

public abstract class BaseConnection extends ConnectionAdapter {

}
