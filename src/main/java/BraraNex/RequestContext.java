/*
 * Shared by a DataSource and its caller for one statement. execute installs the property set and
 * row callback; the source then reads properties, fills a row and calls emitRow to pass it on.
 */
package BraraNex;

import java.util.HashMap;

/** The state of one statement's requests: named objects, params, headers, data source properties, current row. */
public class RequestContext {
    private final String endpoint;
    private final HashMap<String, Object> items = new HashMap<>();
    private final RequestParams params = new RequestParams(), headers = new RequestParams();
    /**
     * Until execute runs, properties is the params object itself, so getProperty reads params.
     */
    private RequestParams properties = params;
    private RequestParams currentRow = new RequestParams();
    private ResponseCallback callback;

    public RequestContext(String endpoint) { this.endpoint = endpoint; }
    public Object get(String key) { return items.get(key); }
    public void set(String key, Object value) { items.put(key, value); }
    public RequestParams getParams() { return params; }
    public RequestParams getHeaders() { return headers; }
    /**
     * Reads whichever property set was installed last; it stays in place after execute returns.
     */
    public String getProperty(String name) { return properties.getValue(name); }
    public String getProperty(String name, int i) { return properties.getValue(name, i); }
    public int getCount(String name) { return properties.getValueCount(name); }
    public void setProperty(String name, String value) { properties.setValue(name, value); }
    public String getEndpoint() { return endpoint; }
    public RequestParams getCurrentRow() { return currentRow; }
    /**
     * The row given here is the one emitRow will send.
     */
    public void setCurrentRow(RequestParams row) { currentRow = row; }
    /**
     * The new row is not installed; setCurrentRow must be called for emitRow to send it.
     */
    public RequestParams newRow() { return new RequestParams(); }
    /**
     * The callback receives the current row object itself, from the callback of the latest
     * execute.
     */
    public void emitRow() throws SendgridException { callback.onRow(currentRow); }

    /** Runs ds with these properties; the rows it emits go to cb. */
    public void execute(DataSource ds, RequestParams properties, ResponseCallback cb) throws SendgridException {
        // These properties replace params for all later property reads and writes.
        this.properties = properties;
        callback = cb;
        ds.execute(this);
    }
}
