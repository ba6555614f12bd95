/*
 * Abstract OutputStream base that adds no members of its own.
 */
package app.io.stream;

import java.io.OutputStream;

public abstract class OutputStreamBase extends OutputStream {
}
