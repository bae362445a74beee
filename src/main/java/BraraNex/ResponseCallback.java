/*
 * Row handler called once for each emitted row; it may throw SendgridException.
 */
package BraraNex;

/** Receives each row a data source emits; the row may be reused after the call. */
public interface ResponseCallback {
    void onRow(RequestParams row) throws SendgridException;
}
