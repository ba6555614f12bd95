package app.network.monitor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves a host name to addresses, throwing UnknownHostException on failure.
 */
public interface HostResolver {
      List<InetAddress> lookup(String host) throws UnknownHostException;
  }
