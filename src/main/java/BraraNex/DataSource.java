/*
 * RequestContext.execute calls execute after it installs the request's properties and row
 * callback, so rows emitted through the context reach that callback.
 */
package BraraNex;

/** Runs one request for a context and emits its rows through the context. */
public interface DataSource {
    void execute(RequestContext context) throws SendgridException;
    String getStatusMessage();
}
