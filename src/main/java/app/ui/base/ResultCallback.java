/*
 * Callback interface with one method that receives a result of type T.
 */
package app.ui.base;

public interface ResultCallback<T> {
	void onResult(T result);
}
