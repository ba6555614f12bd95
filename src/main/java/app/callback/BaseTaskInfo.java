/*
 * Declares a single callback that receives an integer status value.
 */
package app.callback;

public interface BaseTaskInfo {
	public void onProgress(int status);
}
