/*
 * Runs one HTTP request against a JSON REST API and turns the streamed response into rows for the
 * caller. execute reads its settings from the RequestContext, builds a WebRequest and a
 * StreamParser, and registers this object as listener on both. During the request, onData passes
 * body bytes through the CharDecoder to onCharacters, which writes them into the parser, and the
 * parser calls onRow for each record. onRow either reports errors or hands the row to processPage,
 * which works out the next-page URL, remaps recipient custom fields and emits the row. The error
 * state in hasFailed and lastError is shared between these callbacks and execute, which throws
 * lastError once the request is done.
 */
package BraraNex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SendgridDataSource
    implements DataSource, RowListener, HttpListener, CharacterListener
{
	/**
	 * Rows handled by processPage so far; when it equals parser.getRows().size(), the last row of
	 * the page is being handled and paging runs.
	 */
	private int rowCount;
	/**
	 * Rows returned by earlier pages, read from the resultsSoFar property; added to rowCount to
	 * get the running total.
	 */
	private int resultsOffset;
	private WebRequest request;
	private StreamParser parser;
	private String url;
	/**
	 * Once true it stays true, so every later row in onRow is treated as an error row.
	 */
	private boolean hasFailed;
	private String tableName;
	private boolean isRecipients;
	protected Exception lastError;
	private Hashtable params;
	/**
	 * Maps each custom field name taken from the custom_fields_value parameters to a slot number
	 * 0, 1, 2, and so on, in the order the Hashtable enumerates its keys.
	 */
	private Hashtable customFieldIndex;
	private boolean isStatsTable;
	private boolean maxIndexScanned;
	/**
	 * Highest slot in the first recipient row's index map, found once by remapCustomFields;
	 * remapped fields and rows@next are placed after it.
	 */
	private int maxIndex;
	/**
	 * Has the form url|count and is written into rows@next for the caller to fetch the following
	 * page.
	 */
	private String nextUrl;
	private CharDecoder decoder;
	/**
	 * Keeps the start of the response body so that execute can parse it again when the request
	 * throws.
	 */
	private ResponseBuffer responseBuffer;
	/**
	 * Set to false only when a GET gets a 404, or a 500 with the generic error text, and that
	 * failure is let through without an exception.
	 */
	private boolean succeeded;
	private boolean isNMC;
	private int limit;
	private boolean isBulkOperation;
	
    
    public SendgridDataSource() {
    	limit = 0;
    	rowCount = 0;
    	resultsOffset = 0;
    	url = "";
    	hasFailed = false;
    	tableName = "";
    	customFieldIndex = new Hashtable();
    	maxIndexScanned = false;
    	maxIndex = 0;
    	nextUrl = "";
    	responseBuffer = new ResponseBuffer();
    	succeeded = true;
    	isBulkOperation = false;
    }

    @Override
    public void execute(RequestContext context)
        throws SendgridException
    {
        // A new decoder is made on every call, with this object as its CharacterListener, so
        // decoded text reaches onCharacters and then the parser.
        decoder = new CharDecoder("UTF8", this);
        boolean hasPayload = false;
        String requestBody = "";
        // Base path for the extra paths, the aggregates and parser.begin; defaults to /json.
        String optionalpath = CoreUtil.defaultIfEmpty(context.getProperty("repeatElementXpath"), "/json");
        String postData = context.getProperty("postdata");
        String verb = context.getProperty("requesttype");
        limit = CoreUtil.toInt(context.getProperty("limit"), 0);
        url = context.getProperty("url");
        isBulkOperation = CoreUtil.toBoolean(context.getProperty("isBulkOperation"), false);
        RequestSettings settings = new RequestSettings(context.getEndpoint(), ProxyConfig.fromContext(context));
        request = new WebRequest(settings);
        request.setListener(this);
        String contentType = "application/json";
        settings.setAccept(contentType);
        settings.setUrl(url);
        // Throws before any request is made when apikey is empty.
        setAuthHeader(context, settings);
        settings.setOptions("AllowHTTPCompression=False");
        settings.addHeader("Accept-Encoding", "URL");
        
        if(!CoreUtil.isEmpty(context.getProperty("tablename"))) {
        	tableName = context.getProperty("tablename").toLowerCase();
        }
        
        isRecipients = tableName.equals("recipients");
        isNMC = CoreUtil.toBoolean(context.getProperty("isNMC"), false);
        isStatsTable = tableName.equalsIgnoreCase("subuserstats") || tableName.equalsIgnoreCase("categorystats");
        
        Hashtable extraPaths = null;
        // params is only set through setParameters; without it, extraPaths stays null and is
        // passed to parser.begin as null.
        if(params != null) {
        	extraPaths = new Hashtable();
        	Enumeration e = params.keys();
        	int recipient_custom_index = 0;

	        while(e.hasMoreElements())
	        {
	            String name = (String)e.nextElement();
	            // Parameters starting with conditions_ (in any case) are left out of the parser's
	            // extra paths.
	            if(!name.toLowerCase().startsWith("conditions_")) {
	            	extraPaths.put((optionalpath + "/") + name, params.get(name));
		            // The value of each custom_fields_value parameter is a field name; it gets the
		            // next slot, so two such parameters holding age and city get 0 and 1.
		            if (isRecipients && name.startsWith("custom_fields_value")) {
		            	customFieldIndex.put(params.get(name), recipient_custom_index++);
		            }
	            }
	        }
	        
	        if(isRecipients) {
	        	// Lets processPage read the total record count, which it uses to decide whether a
	        	// further page exists.
	        	extraPaths.put("/json/recipient_count", "recipient_count");
	        }
        }
        parser = new StreamParser(context);
        parser.setStreaming(true);
        parser.setValidating(false);
        parser.setMode(StreamParser.DEFAULT_MODE);
        parser.setRowListener(this);
        parser.setTrimWhitespace(false);
        if(CoreUtil.equalsIgnoreCase(tableName, "groupsuppressions")) {
        	parser.setArrayDepth(0);
        }
        parser.setLowerCaseNames(true);
        parser.setStrict(false);
        
        // Maps the response's next-page link straight to rows@next.
        if (CoreUtil.toBoolean(context.getProperty("nextTokenUrl"), false)) {
	        Hashtable nextTokenMapping = new Hashtable();
        	nextTokenMapping.put("json/_metadata/next", "rows@next");
        	parser.setTokenMapping(nextTokenMapping);
        }
        
        // Before the main call, fetches the stored recipient from setupurl plus the id found in
        // postdata, then adds its email to the body. For example, [{"id":"a1"}] loses its last two
        // characters }] and becomes [{"id":"a1","email":"e"}].
        if(context.getCount("recipientupdate") > 0) {
        	String id = extractValue(postData, "id");
	        if(!CoreUtil.isEmpty(id)) {
	        	settings.setUrl(context.getProperty("setupurl") + "/" + id);
	        } else {
	        	settings.setUrl(context.getProperty("setupurl"));
	        }
	        
	        String s = "";
	        try {
	        	ResponseReader reader = new ResponseReader();
	        	// Runs the request object itself, so the record is read before the main call goes
	        	// out.
	        	s = reader.readBody(request);
	        	
	        	String email = extractValue(s, "email");
	        	
	        	postData = postData.substring(0, postData.length() -2) + ",\"email\":" + "\"" + email + "\"" + "}]";
	        	context.setProperty("postdata", postData);
	        } finally {
	        	request.setListener(this); // re-register this object as the request listener
	        }
        }
        if(verb.equals("GET"))
        {
        	if(!CoreUtil.isEmpty(context.getProperty("resultsSoFar"))) {
        		// Throws NumberFormatException if resultsSoFar is not a whole number.
        		resultsOffset = Integer.parseInt(context.getProperty("resultsSoFar"));
        	}
            Hashtable aggregates = new Hashtable();
            if(!CoreUtil.isEmpty(context.getProperty("repeatElementXpath"))) {
            	optionalpath = context.getProperty("repeatElementXpath");
            }
            for(int i = 0; i < context.getCount("aggregatexpaths"); i++) {
            	// Both the path and the name are lowercased to match
            	// parser.setLowerCaseNames(true).
            	aggregates.put(optionalpath + "/" + context.getProperty("aggregatexpaths", i).toLowerCase(), context.getProperty("aggregatenames", i).toLowerCase());
            }
            
            parser.setRootName("json");
            parser.setAggregates(aggregates);
            if(!CoreUtil.isEmpty(context.getProperty("subrepeatElementXPath"))) {
            	parser.setSubRepeatPath(context.getProperty("subrepeatElementXPath"));
            }
            hasPayload = true;
        } else
        if(verb.equals("POST"))
        {
            settings.setContentType(contentType);
            request.setBody(context.getProperty("postdata"));
            hasPayload = true;
        } else
        if(verb.equals("PUT"))
        {
            settings.setContentType(contentType);
            request.setBody(context.getProperty("postdata"));
            hasPayload = true;
        } else
        if(verb.equals("PATCH"))
        {
            // Sets the URL back to the url property, because the recipientupdate branch may have
            // pointed the settings at setupurl.
            settings.setUrl(url);
            settings.setContentType(contentType);

            request.setBody(postData);
            hasPayload = true;
        } else
        if(verb.equals("DELETE"))
        {
            // No body is sent, but the response is still parsed.
            hasPayload = true;
        }
        if(hasPayload)
        {
            try
            {
                // The parser must be started before execute, because onData writes into it while
                // the request runs; end then flushes whatever is left.
                parser.begin(extraPaths, optionalpath, true);
                request.execute(verb);
                parser.end();
            }
            catch(SendgridException ex)
            {
            	// The checks run in this order: a GET 404 and a 500 with the generic text are let
            	// through quietly, other 5xx codes and a 403 on NMC accounts throw fixed messages,
            	// an abort is rethrown, and otherwise the request's error is kept as lastError.
            	String responseString = responseBuffer.asString();
            	Boolean callbackExceptionCaught = true;
            	if(request.getStatusCode() == 404 && verb.equals("GET")) {
            		callbackExceptionCaught = false;
            		succeeded = false;
            	} else if(CoreUtil.isEmpty(requestBody) && request.getStatusCode() == 500 &&
            			responseString.contains("Sorry, some unexpected error occurred.")) {
            		callbackExceptionCaught = false;
            		succeeded = false;
            	} else if(CoreUtil.isEmpty(requestBody) && request.getStatusCode() >= 500 && request.getStatusCode() <= 599) {
            		throw new SendgridException(request.getStatusCode() + "", "There seems to be an internal server issue with SendGrid. "
            				+ "Please make sure their service is running and try again later. "
            				+ "If still having troubles please contact SendGrid support.");
            	} else if(request.getStatusCode() == 403 && this.isNMC ) {
            		throw new SendgridException(request.getStatusCode() + "", "This table is only available for Legacy Marketing Campaigns. " +
        				"If your account only has access to New Marketing Campaigns, you will not be able to access this table.");
            	} else if(ex instanceof AbortedException) {
            		throw ex;
            	} else if (!CoreUtil.isEmpty(settings.getLastError())) {
            		lastError = ex;
            	}
            	if (callbackExceptionCaught)
            	{
            		// The saved body is parsed again as JSON so onRow can read its errors_message
            		// and error_count fields, now with hasFailed set.
            		parser.setContentType("application/json");

	            	hasFailed = true;
	                parser.parse(responseString, "/json");
	            }
            } finally {
            	// The request is closed on every path, including the rethrows above.
            	if(request != null) {
            		request.close();
            	}
            }
        }
        // lastError may come from the catch above or from a decode failure in onData; either way
        // it is thrown here as a SendgridException.
        if(lastError != null) {
        	throw new SendgridException("SendgridException", CoreUtil.describe(lastError));
        }
    }
    
    /**
     * Assumes a flat one-object array: the first and last two characters are cut off, pairs are
     * split on commas and colons, and quotes and spaces are removed. For example, [{"id":"a1"}]
     * gives id mapped to a1. Returns null when the key is missing.
     */
    private String extractValue(String json, String key) {
        String s = json;
        s = s.substring(2, s.length() - 2);
                
        s = CoreUtil.replace(s, "\r\n", "");
        String[] fields = s.split(",");
        HashMap<String, String> jsonValues = new HashMap<String,String>();
        for (String field : fields) {
            String[] keyValue = field.split(":");
            jsonValues.put(CoreUtil.replace(CoreUtil.replace(keyValue[0], "\"", ""), " ", ""), CoreUtil.replace(CoreUtil.replace(keyValue[1], "\"", ""), " ", ""));
        }
        
        return jsonValues.get(key);
    }

    private void addConditionParams(RequestContext context)
        throws SendgridException
    {
        // Copies up to five condition groups from the multi-valued conditions_* values into
        // numbered fields ConditionsField1 to ConditionsField5 and the like, mapping short
        // operator codes to symbols; for example, gt at index 0 becomes ConditionsOperator1 set to
        // >.
        if(context.getCurrentRow().getValueCount("conditions_field") == 0)
            return;
        for(int i = 0; i < 5; i++)
        {
            if(context.getCurrentRow().getValue("conditions_field", i) == null)
                continue;
            String conditionsField = context.getCurrentRow().getValue("conditions_field", i);
            String conditionsValue = context.getCurrentRow().getValue("conditions_value", i);
            String conditionsOperator = context.getCurrentRow().getValue("conditions_operator", i);
            String conditionsAndOr = context.getCurrentRow().getValue("conditions_and_or", i);
            
            if(CoreUtil.equalsIgnoreCase(conditionsOperator, "eq")) {
            	conditionsOperator = "=";
            }
            if(CoreUtil.equalsIgnoreCase(conditionsOperator, "gt")) {
            	conditionsOperator = ">";
            }
            if(CoreUtil.equalsIgnoreCase(conditionsOperator, "st")) {
            	conditionsOperator = "<";
            }
            if(CoreUtil.equalsIgnoreCase(conditionsOperator, "ne")) {
            	conditionsOperator = "!=";
            }
            context.getCurrentRow().setValue("ConditionsField" + (i + 1), conditionsField);
            context.getCurrentRow().setValue("ConditionsValue" + (i + 1), conditionsValue);
            context.getCurrentRow().setValue("ConditionsOperator" + (i + 1), conditionsOperator);
            context.getCurrentRow().setValue("ConditionsAndOr" + (i + 1), conditionsAndOr);
        }

    }

    public static void setAuthHeader(RequestContext context, RequestSettings settings)
        throws SendgridException
    {        
        // The API key goes out as a Bearer token; without one, an exception with code 500 is
        // thrown.
        if(!CoreUtil.isEmpty(context.getProperty("apikey"))) {
        	settings.setAuthorization("Bearer " + context.getProperty("apikey"));
        } else {
        	throw new SendgridException("500", "Authorization properties not set up properly.");
        }
    }

    @Override
    public void onRow(RequestContext context)
    	throws SendgridException
    {
        RequestParams requestParams = context.getCurrentRow();
        // A row counts as failed if failure was already seen, if its error_count is 1 or more, or
        // if the response status is in the 5xx range.
        hasFailed = hasFailed || (!CoreUtil.isEmpty(requestParams.getValue("error_count")) && Integer.parseInt(requestParams.getValue("error_count")) >= 1) || request.getStatusCode() >= 500 && request.getStatusCode() <= 599;
        if (hasFailed)
        {
        	// For a bulk operation a failed row is emitted as it is, so results for the other
        	// items are kept; otherwise the first failed row ends the run with an exception.
        	if(!isBulkOperation) {
	        	String result = "";
	        	if(context.getCurrentRow().getValueCount("errors_message") == 0) {
	        		result = "There seems to be an internal server issue with SendGrid. Please make sure their service is running "
	                		+ "and try again later. If still having trouble please contact SendGrid support.";
	        	} else {
		        	// The value is looked up by its position in the index map; it is a Vector when
		        	// the response held more than one message, and these are joined with CRLF.
		        	Object errorValue = context.getCurrentRow().getValues().get(context.getCurrentRow().getIndexMap().get("errors_message"));
		        	if(errorValue instanceof Vector<?>) {
		        		for(Object error : (Vector<?>)errorValue) {
		        			result += error + "\r\n";
		        		}
		        	} else {
		        		result = (String) errorValue;
		        	}
	        	}
		    	throw new SendgridException(request.getStatusCode() + "", result);
	        }else {
	        	context.emitRow();
        	}
        } else {
        	processPage(context);
        }
    }

    /**
     * Rows arrive one at a time through onRow, so nothing is done here.
     */
    @Override
    public void onRows(ArrayList<RequestParams> rows)
    	throws SendgridException
	{
    	
	}

    private void processPage(RequestContext context)
		throws SendgridException
	{
        rowCount++;
        RequestParams row = context.getCurrentRow();
        row.setMultiValue(true);
        // A row carrying persisted_recipients stores its first id in the id property and is
        // emitted without paging or remapping.
        if(row.getValueCount("persisted_recipients") > 0) {
            context.setProperty("id", row.getValue("persisted_recipients", 0));
            context.emitRow();
        } else {
          addConditionParams(context);
          if(parser.getRows().size() == rowCount) {
        	 if(isRecipients) {
	        	 int recipientCount = CoreUtil.toInt(row.getValue("recipient_count"), -1);
        		 // For example, with page=1 in the URL, 100 rows, offset 0 and recipient_count
        		 // 250, the URL becomes page=2 and nextUrl ends in |100; if page is missing,
        		 // page=2 is appended.
        		 if(rowCount + resultsOffset < recipientCount) {
	        		 url = updateOffsetUrl(url, "page", 1, 2, true);
	                 
	        		 nextUrl = url + "|" + (rowCount + resultsOffset);
        		}
        	 } else if(CoreUtil.equalsIgnoreCase(tableName, "MarketingCampaigns")) {
              // Paging runs only when the running total is a multiple of 10; for example, offset 0
              // and 10 rows set offset=10 and nextUrl ends in |10.
              if((resultsOffset + rowCount) % 10 == 0) {
            	  url = updateOffsetUrl(url, "offset", resultsOffset + rowCount, resultsOffset + rowCount, false);
            	  nextUrl = url + "|" + (rowCount + resultsOffset);
              }
            } else if(CoreUtil.equalsIgnoreCase(tableName, "Messages") || CoreUtil.equalsIgnoreCase(tableName, "MessageEvents")){
            	// Messages and MessageEvents always step the offset by 1000, and Bounces by 500,
            	// whatever the number of rows.
            	url = updateOffsetUrl(url, "offset", 1000 + resultsOffset, 1000 + resultsOffset, false);
            	nextUrl = url + "|" + (1000 + resultsOffset);
            } else if(CoreUtil.equalsIgnoreCase(tableName, "Bounces") ) {
            	url = updateOffsetUrl(url, "offset", 500 + resultsOffset, 500 + resultsOffset, false);
            	nextUrl = url + "|" + (500 + resultsOffset);
            }
          }
            if(isRecipients) {
            	remapCustomFields(row);
            }
            if(!CoreUtil.isEmpty(nextUrl)) {
	            // maxIndex is 0 unless remapCustomFields found slots, so rows that are not
	            // recipient rows use plain setValue.
	            if(maxIndex == 0) {
	            	row.setValue("rows@next", nextUrl);
	            } else {
		            // rows@next takes the slot after the remapped ones, maxIndex + field count + 1,
		            // growing the vector when remapCustomFields did not. setValue is skipped there so
		            // the remapped slots keep their layout.
		            row.getIndexMap().put("rows@next", maxIndex + customFieldIndex.size() + 1);
		            if (row.getValues().size() < maxIndex + customFieldIndex.size() + 2) row.getValues().setSize(maxIndex + customFieldIndex.size() + 2);
		            row.getValues().set(maxIndex + customFieldIndex.size() + 1, nextUrl);
	            }
            }
            // Stats rows are split into one row per type value instead of being emitted as a
            // single row.
            if(isStatsTable) {
            	copyRowsPerRecord(context, row);
            } else {
            	context.emitRow();
            }
        }
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void remapCustomFields(RequestParams params)
		throws SendgridException
	{
        // maxIndex is computed from the first row only and reused for every later row.
        HashMap map = params.getIndexMap();
        if(!maxIndexScanned) {
        	maxIndexScanned = true;
	        Set keys = map.keySet();
	        for(Iterator it = keys.iterator(); it.hasNext();) {
	        	String key = (String)it.next();
	        	  if((Integer)map.get(key) > maxIndex) {
	        		  maxIndex = (Integer)map.get(key);
	        	  }
	        }
        }
        if(map.containsKey("custom_fields_name")) {
        	Vector values =  params.getValues();
        	Object nameEntry = values.get((Integer)map.get("custom_fields_name"));
        	// With one custom field, its name is pointed at the existing value slot and nothing is
        	// moved.
        	if(nameEntry instanceof String) { //only one custom field
        		if(map.containsKey("custom_fields_value") ) {
        			map.put(nameEntry, (Integer)map.get("custom_fields_value"));
        		}
        	} else if(nameEntry instanceof Vector) {
	        	// For example, with maxIndex 7 and customFieldIndex {age:0, city:1}, the vector
	        	// grows to 11, age goes to slot 8 and city to slot 9, and slot 10 is left for
	        	// rows@next. Names missing from customFieldIndex are skipped.
	        	values.setSize(maxIndex + customFieldIndex.size() + 2);
	        	for(int i = 0; i < ((Vector)nameEntry).size(); i++) {
	        		String name = (String)((Vector)nameEntry).get(i);
	        		if(map.containsKey("custom_fields_value") && customFieldIndex.containsKey(name)) {
	        			String value = (String)((Vector)values.get((Integer)map.get("custom_fields_value"))).get(i);
	   	        		map.put(name, maxIndex + (Integer)customFieldIndex.get(name) +1);
	   	        		values.set(maxIndex + (Integer)customFieldIndex.get(name) +1, value);
	        		}
	        	}
        	}
        }
   }
   
	private void copyRowsPerRecord(RequestContext context, RequestParams params) 
		throws SendgridException
	{
		ArrayList<RequestParams> records = new ArrayList<RequestParams>();
   		// Makes one copy of the row for each value of type. Each copy gets every field, then each
   		// multi-valued field is set to its i-th value.
   		for(int i = 0; i < params.getValueCount("type"); i++) {
			records.add(context.newRow());
			records.get(i).setMultiValue(true);
            CoreUtil.copyRow(params, records.get(i), false);
            for(String key : params.getNames()) {
            	if(params.getValueCount(key) > 1) {
            		records.get(i).setValue(key, params.getValue(key, i));
            	}
            }
   		}
   		for(RequestParams rp : records) {
   			// The current row is cleared before each copy, so fields from the previous record do
   			// not carry over.
   			context.getCurrentRow().setValues(null);
   			CoreUtil.copyRow(rp, context.getCurrentRow(), false);
   			context.emitRow();
   		}
	}
	
	/**
	 * Finds the named query parameter, ignoring case, and sets it to its old value plus delta when
	 * increment is true, or to delta otherwise; if it is absent, it is appended with
	 * offsetPropInitVal. For example, x?limit=10&Offset=0 with offset, 500, 500, false gives
	 * x?limit=10&offset=500.
	 */
	public static String updateOffsetUrl(String urlStr, String offsetPropName, int offsetPropDelta, int offsetPropInitVal, boolean increment) {
        String oldparams[] = null;
        StringBuilder newQuery = new StringBuilder();
        
        String[] urlParts = CoreUtil.split(urlStr, "?");        
        String query = "";
        
        if (urlParts.length > 1)
        {
            query = urlParts[1];
        }
        
        // parse offset param into key/val pairs
        if (!CoreUtil.isEmpty(query))
        {
            oldparams = CoreUtil.split(query, "&");
        }
        else
        {
            oldparams = new String[0];
        }

        // offset_param_name_lowercased = key
        String key = null;
        boolean found = false;

        // loop through existing params, and update offset
        key = offsetPropName.toLowerCase();
        int si = 0;
        for (String param: oldparams)
        {
        	String[] ss = CoreUtil.split(param, "=");
        	if (ss[0].toLowerCase().equals(key))
        	{
        		// The parameter name is rewritten using the casing of offsetPropName.
        		oldparams[si] = offsetPropName + "=" +(increment? Integer.parseInt(ss[1]) + offsetPropDelta: offsetPropDelta);
        		found = true;
        		break;
        	}
       		si++;
        }
        
        boolean isFirst = true;
        newQuery.append(urlParts[0]);
        
        for (String param: oldparams)
        {
        	newQuery.append(isFirst?"?":"&");
        	isFirst = false;
        	newQuery.append(param);
        }
        
        if (!found)
        {
        	newQuery.append(isFirst?"?":"&").append(offsetPropName).append("=").append(offsetPropInitVal);
        }
        
        return newQuery.toString();
	}

	@Override
	public String getStatusMessage()
	{
		return null;
	}

    /**
     * Must be called before execute for the parameters to affect the extra paths and the custom
     * field slots.
     */
    public void setParameters(Hashtable params)
    {
        this.params = params;
    }

	@Override
	public void onStatus(int code, String text) {
		// do nothing
		
	}

	@Override
	public void onWarning(String name, int code, String text) {
		// do nothing
		
	}

	@Override
	public void onRedirect(int code, String location) {
		// do nothing
		
	}

	@Override
	public void onProgress(int percent) {
		// do nothing
		
	}

	@Override
	public void onInfo(int code, String text) {
		// do nothing
		
	}

	@Override
	public void onHeader(String name, String value) {
        // Lets the parser handle the body according to the server's content type; the error path
        // in execute sets it to application/json instead.
        if (CoreUtil.equalsIgnoreCase(name, "content-type"))
        {
            parser.setContentType(value);
        }
		
	}

	@Override
	public void onError(int code, String text, String detail) {
		// do nothing
		
	}

	@Override
	public void onCookie(String cookie, boolean[] accept) {
		// do nothing
		
	}

	@Override
	public void onAuthenticationRequired(String scheme, String realm, String user, String password,
			String url, boolean retry) {
		// do nothing
		
	}

	@Override
	public void onServerCertificate(byte[] certificate, String subject, String issuer, String status,
			boolean[] accept) {
		// do nothing
		
	}
	
	@Override
	public void onLog(String s) {
        //do nothing
	}

	@Override
	public void onComplete(int code) {
		// do nothing
		
	}

	@Override
	public void onParseError(String name, int lineNumber, String description) {
		// do nothing
		
	}
	

	@Override
	public void onData(int type, long length, int contentLength, byte[] buffer)
    {
        // Only chunks of type 1 are handled. Whole chunks are added while the buffer is under 1024
        // bytes, so it can end up a little larger.
        if (type == 1)
        {
	        try
	        {
	            //write response into a buffer
	            if (responseBuffer.size() < 1024)
	            {
	                responseBuffer.append(buffer);
	            }

	            decoder.decode(buffer, 0, buffer.length);
	        }
	        catch (Exception e)
	        {
		       	// Decode or parse failures are stored rather than thrown, and execute raises them
		       	// after the request.
		       	lastError = e;
	        }
       }
    }
	
    @Override
    public void onCharacters(char[] buffer, int startpos, int length)
    	throws Exception
    {
        parser.write(buffer,  startpos, length);
    }

	/**
	 * False after a GET 404 or a generic 500 that execute let through without an error.
	 */
	public boolean isSucceeded() {
		return succeeded;
	}
}
