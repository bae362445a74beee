/*
 * Callback for StreamParser.end. onRows first gets the whole row list, then onRow is called once
 * per row, and onParseError reports input that is not JSON.
 */
package BraraNex;

import java.util.ArrayList;

/** Receives the rows a StreamParser reads: all, then each as the context's current row. */
public interface RowListener {
    void onRow(RequestContext context) throws SendgridException;
    void onRows(ArrayList<RequestParams> rows) throws SendgridException;
    void onParseError(String name, int lineNumber, String description);
}
