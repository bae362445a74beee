/*
 * Converts a parsed SQL statement into POST requests for a REST API. initialize reads the
 * connection, query and parameters from a RequestContext and loads the target table's column map;
 * processResultSet then reads rows from the connection's ResultReader. When isSelect is true, rows
 * become elements of one JSON array posted in chunks of batchSize. Otherwise each row is turned
 * into its own body by buildRequestBody, reshaped for particular tables by applyObjectRules, and
 * posted at once. Each post passes through send, which copies the shared url and postData fields
 * into requestParams, so initialize must run first and url must hold the request template before
 * rows are processed.
 */
package BraraNex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SendgridBulkRequest {
	/**
	 * These paths and messages are passed to StringUtil.applyRules during initialize, together
	 * with the "CONTAINS" mode and the "json" format.
	 */
	public static final String[] errorPaths     = { "/json/errors/[1]/message" };
	public static final String[] fallbackErrorPaths = { "/json/errors/[1]/message" };
    public static final String[] rateLimitMessages  = { "too many requests" };
    public static final String[] objectTypes = { "Messages", "MessageEvents", "Bounces" };
    
    protected RequestContext    requestContext  = null;
    protected RequestParams     requestParams   = null;
    protected Query             query           = null;
    protected String            tableName       = null;
    protected DbConnection      dbConnection    = null;
    protected ColumnMap         columnMap       = null;
    protected StatementBuilder  statementBuilder = null;
    private StatementType 		statementType;
    protected ResultReader		resultReader;
    
    protected boolean           isBulk    = false;
    protected String            url       = null;
    protected String            postData  = null;
    
    /**
     * The number of rows per SELECT post. It is read from the connection's "BatchSize" setting,
     * which defaults to 1000.
     */
    private int batchSize = 0;
	
	protected void initialize(RequestContext requestContext) throws SendgridException {
		this.requestContext = requestContext;
		this.dbConnection   = (DbConnection)requestContext.get("connection");
		this.query          = (Query)requestContext.get("query");
        
        // Parameters that are already set are kept; otherwise the context's parameters are used.
        // In both cases the request headers are added on top.
        if (this.requestParams == null) {
            this.requestParams = requestContext.getParams();
	    }
        this.requestParams.addAll(requestContext.getHeaders());
        
	    RequestHelper.addDefaults(requestContext, this.requestParams);
	    StringUtil.applyRules(this.requestParams, errorPaths, new String[]{ "" }, fallbackErrorPaths, rateLimitMessages, "CONTAINS", null, null, "json");
	    // Both casts assume the connection is a SqlDbConnection; any other type throws
	    // ClassCastException here.
	    this.resultReader = ((SqlDbConnection)dbConnection).getReader();
	    batchSize = ((SqlDbConnection)dbConnection).getInt("BatchSize", 1000);
	    // Runs last because it needs requestContext to load the column map.
	    loadQuery();
	}
	
	private void loadQuery() throws SendgridException {
    	// With no query, tableName, columnMap and statementBuilder stay null.
    	if ((query == null) || query.isEmpty()) {
    		return;
    	}
    	this.statementType = query.getStatementType();
    	this.tableName     = query.getStatement().getTableName();
    	// Only SELECT, UPDATE, DELETE and INSERT pass; any other statement type raises
    	// SendgridException naming that type.
    	if ((statementType != StatementType.SELECT) &&
    		(statementType != StatementType.UPDATE) &&
        	(statementType != StatementType.DELETE) &&
    	    	(statementType != StatementType.INSERT)) {
    		throw new SendgridException("Invalid Statement", "'{0}' statement is not supported.", statementType.toString());
    	}
    	this.columnMap        = SqlUtil.loadColumns(requestContext, tableName);
    	this.statementBuilder = new StatementBuilder(query.getStatement(), columnMap, statementType);
    }
	
    public String buildUrlPath(boolean byId) throws SendgridException {    	    
    	// An explicit xpathbyid or xpath parameter overrides the table defaults, and byId picks
    	// which one applies. For example, with no xpath set, table "recipients" and byId false,
    	// the result is "/json/recipients".
    	if (!StringUtil.isBlank(requestParams.get("xpathbyid")) && byId) {
    		return requestParams.get("xpathbyid");
    	} else if (!StringUtil.isBlank(requestParams.get("xpath")) && !byId) {
    		return requestParams.get("xpath");
    	}
    	
    	// The comparison ignores case, so "Recipients" and "recipients" both read /json/recipients.
    	if (StringUtil.equal("recipients", this.tableName)) {
            return byId ? "/json" : "/json/recipients";
    	} else {
            return byId ? "/json" : "/json/result";
    	}
    }
    
    /**
     * Collects one condition from flattened keys. Fields default to empty text so that
     * buildConditionsJson can reject a condition missing its field, value or operator.
     */
    class ConditionEntry {
    	public String field = "";
    	public String value = "";
    	public String operator = "";
    	public String andOr = "";
    	
    	public ConditionEntry() {
    		
    	}
    }
    
    /**
     * Rewrites flat members such as "conditions_field_0":"x" into a "conditions" array of objects.
     * Each such member is split into key and value and stripped of quotes and braces. The first
     * member seen for a condition number is replaced in the text by a placeholder, later members
     * for that number are deleted, and the second loop replaces each placeholder with the object's
     * JSON.
     */
    private String buildConditionsJson(String json) throws SendgridException {
    	String key = "";
    	String value = "";
    	Vector keys = new Vector();
    	Vector conditions = new Vector();
    	
    	// Only the opening brace is dropped here; the whole text is wrapped in braces again at the
    	// end.
    	json = json.substring(1);
    	json = StringUtil.replace(json, "\r\n", "");
    	// Spaces are removed outside quoted text, so values keep theirs.
    	json = json.replaceAll(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)", "");
    	String []parts = json.split(",");
    	
    	for (int i = 0; i < parts.length; i++)
		{
    		// Every part, condition or not, must contain a colon, or bothParts[1] throws.
    		String []bothParts = parts[i].split(":");
			key = bothParts[0];
			value = bothParts[1];
			
			if (!parts[i].startsWith("\"conditions_"))
				continue;
			
			key = StringUtil.replace(key, "\"", "");
			key = StringUtil.replace(key, "{", "");
			key = StringUtil.replace(key, "}", "");
			value = StringUtil.replace(value, "\"", "");
			value = StringUtil.replace(value, "{", "");
			value = StringUtil.replace(value, "}", "");
			key = StringUtil.replace(key, "conditions_", "");
			// The condition number is the key's last character: "conditions_operator_1" gives
			// index "1" and then key "operator" once "_1" is removed.
			String conditionIdx = key.substring(key.length() - 1, key.length());
			
			if (!keys.contains(conditionIdx))
			{
				keys.add(conditionIdx);
				conditions.add(new ConditionEntry());
				// Integer.parseInt makes the placeholder fail with NumberFormatException when the
				// last character is not a digit.
				json = StringUtil.replace(json, parts[i] + ",", "|conditionsPlaceHolder" + Integer.parseInt(conditionIdx) + "|");
			}
			else
			{
				json = StringUtil.replace(json, parts[i] + ",", "");
				json = StringUtil.replace(json, parts[i], "");
			}
			
			key = StringUtil.replace(key, "_" + conditionIdx, "");
			
			// Values go to the most recently created entry, so members of one condition must be
			// adjacent in the input.
			if (StringUtil.equal("field", key))
				((ConditionEntry) conditions.lastElement()).field = value;
			if (StringUtil.equal("value", key))
				((ConditionEntry) conditions.lastElement()).value = value;
			if (StringUtil.equal("operator", key))
			{
				// SQL comparison signs are mapped to API words: != becomes ne, = becomes eq, >=
				// and > become gt, < and <= become lt. Any other operator text is kept as it is.
				if (StringUtil.equal("!=", value))
					value = "ne";
				if (StringUtil.equal("=", value))
					value = "eq";
				if (StringUtil.equal(">=", value) || StringUtil.equal(">", value))
					value = "gt";
				if (StringUtil.equal("<", value) || StringUtil.equal("<=", value))
					value = "lt";
				
				((ConditionEntry) conditions.lastElement()).operator = value;
			}
			if (StringUtil.equal("and_or", key))
				((ConditionEntry) conditions.lastElement()).andOr = value;
		}
    	
    	int i = 0;
    	for (ConditionEntry c : (Vector<ConditionEntry>) conditions)
    	{
    		int currentIdx = conditions.indexOf(c);
    		// The first object opens the "conditions" array and the last one closes it; the
    		// objects in between end with a comma. For a single condition, the text is opened and
    		// closed by the same object.
    		String condition = (currentIdx == 0 ? "\"conditions\": [\r\n" : "") + "\t{\r\n\t\t\"field\":\"" + c.field + 
    							"\",\r\n\t\t\"value\":\"" + c.value + "\",\r\n\t\t\"operator\":\"" + c.operator + 
    							"\",\r\n\t\t\"and_or\":\"" + c.andOr + "\"\r\n\t}";
    		
    		condition = (currentIdx == conditions.size() - 1 ? condition + "\r\n]" : condition + ",\r\n");
    		
    		// and_or may be blank, but a blank field, value or operator fails the whole request
    		// with code "500".
    		if (StringUtil.isBlank(c.field) || StringUtil.isBlank(c.value) || StringUtil.isBlank(c.operator))
    			throw new SendgridException("500", "Conditions where not generated properly.");
    		
    		// keys and conditions were filled in step, so keys.get(i) holds the number whose
    		// placeholder belongs to this entry.
    		json = StringUtil.replace(json, "|conditionsPlaceHolder"+keys.get(i++)+"|", condition);
    	}
    	json = "{" + json + "}";
    	
    	return json;
    }
    
    /**
     * Replaces the first quoted value after varName's colon with a JSON array. Example:
     * "list_ids":"1, 2" with type integer becomes "list_ids":[1,2], "categories":"a" becomes
     * "categories":[ "a" ], and string items are quoted. When varName is absent, the text is
     * returned unchanged.
     */
    private String replaceListValues(String ret, String varName, String type) {
    	int index = ret.indexOf(varName);
    	if (index == -1)
    		return ret;
    	
    	int start = 0;
    	boolean inValue = false;
    	String valuesUnformated = "";
    	int firstElementIdx = 0;
    	int lastElementIdx = 0;
    	String values = "";
    	for (int i = index; i < ret.length(); i++)
    	{
    		char c = ret.charAt(i);
    		if (inValue)
    		{
    			if (c == '\"')
    			{
    				lastElementIdx = i;
    				break;
    			}
    			
    			valuesUnformated += c;
    		}
    		
    		// A quote only opens the value after a colon has been seen, so the closing quote of
    		// the key name is ignored.
    		if (c == ':')
    			start = 1;
    		
    		if (c == '\"' && start != 0)
    		{
    			firstElementIdx = i;
    			inValue = true;
    		}
    	}
    	
    	String []valuesFormated = valuesUnformated.split(",");
    	valuesUnformated = StringUtil.replace(valuesUnformated, " ", "");
    	
    	if (StringUtil.equal(valuesFormated[0], "suppression_group_id")) // Suppression groups id is not a list
    	{
    		if (StringUtil.equal(type, "integer"))
    			values = valuesUnformated;
    		else
    			values = "\"" + valuesUnformated + "\"";
    	}
    	else
    	{
    		if (valuesFormated.length == 1)
    		{
    			String value = (StringUtil.equal(type, "integer") ? valuesUnformated : "\"" + valuesUnformated + "\"");
    			values = "[ " + value + " ]";
    		}
    		else
    		{
    			values = "[";
    			for (String v : valuesFormated)
    			{
    				v = StringUtil.replace(v, " ", "");
    				values += (StringUtil.equal(type, "integer") ? v + "," : "\"" + v + "\",");
    			}
    			
    			// Removes the trailing comma left by the loop.
    			values = values.substring(0, values.length() - 1);
    			values += "]";
    		}
    	}
    	
    	// Only the quoted text that was found is replaced.
    	ret = ret.substring(0, firstElementIdx) + values + ret.substring(lastElementIdx + 1);
    	return ret;
    }
    
    private String buildMarketingCampaignJson(String json) throws SendgridException {
    	
    	// Strips the outer braces so the helper indexes work inside the object, then restores
    	// them. Only the first occurrence of each name is rewritten.
    	json = json.substring(1, json.length()-1);
    	json = replaceListValues(json, "list_ids", "integer");
    	json = replaceListValues(json, "segment_ids", "integer");
    	json = replaceListValues(json, "categories", "string");
    	
    	json = "{" + json + "}";
    	return json;
    }
    
    /**
     * Builds one row's JSON body from column values keyed in next. Read-only and blank values are
     * skipped; a blank one marked required ("other:required" on INSERT, "other:requiredUpdate" on
     * UPDATE) is collected so that all missing columns are reported together after the loop.
     * Primary key columns listed for exclusion are left out of the body.
     */
    protected String buildRequestBody(Hashtable next, List<String> excludedPK_Columns)
			throws SendgridException {
		ArrayList<String> requiredColumns = new ArrayList<String> ();
		JsonBuilder	jsonBuilder = new JsonBuilder();
		TdsDateTime d = null;
		Enumeration e = next.keys();
		while(e.hasMoreElements()) {
			String columnKey = (String)e.nextElement();
			String value     = (String)next.get(columnKey);
			ColumnMetadata column = columnMap.getColumn(columnKey);
			
			if (StringUtil.equal(tableName, "Schedules") && statementType == StatementType.INSERT &&
				StringUtil.equal(column.getName().toLowerCase(), "sendat") &&
					StringUtil.isBlank(value))
			{
				// A blank Schedules SendAt on INSERT becomes the current time, which is also stored
				// in the row.
				d = DateUtil.now();
				value = d.toString();
				next.put(columnKey, value);
			}
			
			if (column.isReadOnly() || StringUtil.isBlank(value)) {
				if (!StringUtil.isBlank(column.getOption("other:required")) && StringUtil.isBlank(value) &&
						StringUtil.equal(SqlUtil.operationName(statementType), "INSERT"))
					requiredColumns.add(column.getName());
				else if (!StringUtil.isBlank(column.getOption("other:requiredUpdate")) &&
						(StringUtil.isBlank(value) && StringUtil.equal(SqlUtil.operationName(statementType), "UPDATE")))
					requiredColumns.add(column.getName());
				
				continue;
			}
			
			String columnName = column.getName();
			boolean isExcludedPK_Column = false;
			for (String pkColumnName : excludedPK_Columns) {
				if (StringUtil.equal(columnName, pkColumnName))   {
					isExcludedPK_Column = true;
					break;
				}
			}
				
			// On an UPDATE of cancelscheduledsends, batchid is treated like an excluded key column
			// and left out of the body.
			if (StringUtil.equal(SqlUtil.operationName(statementType), "UPDATE") && StringUtil.equal(tableName, "cancelscheduledsends") && StringUtil.equal(column.getName(), "batchid"))
			{
				isExcludedPK_Column = true;
			}
			
			if (!isExcludedPK_Column) {
				String typeName = TypeMapper.getTypeName(column.getType());
			    // A column with the "other:aggregate" option is written with the "aggregate" type,
			    // except the categories column.
			    if (!StringUtil.isBlank(column.getOption("other:aggregate")) &&
			        !StringUtil.equal(StringUtil.toLower(columnName), "categories")) {
			        typeName = "aggregate";
			    }
				// "other:xpath" changes the JSON path the value is written to, not the column that
				// is looked up.
				if (!StringUtil.isBlank(column.getOption("other:xpath"))) {
					columnName = column.getOption("other:xpath");
				}
				int valueType = SqlUtil.typeCode(typeName, TypeCodes.DEFAULT_TYPE);
				value = SqlUtil.formatValue(value, typeName, "word");
				// Date column types are sent as MM/dd/yyyy
				if (Types.DATE == column.getType() || Types.TIMESTAMP == column.getType()) {
					// A value that cannot be parsed as a date is sent as formatted, because the
					// exception is ignored.
					try {
						d = DateUtil.parse(value, false, true);
						value = d.format("MM/dd/yyyy");
					} catch (Exception ex) {}
				}
					
				if (StringUtil.equal(tableName, "apikeys") || StringUtil.equal(tableName, "teammates")) {
					if (!StringUtil.equal(column.getName(), "apikeyid")) {
						// For apikeys and teammates, apikeyid is never sent. scopes "a,b" becomes
						// /json/scopes[0]="a" and /json/scopes[1]="b".
						if (StringUtil.equal(column.getName(), "scopes")) {
							String[] list = StringUtil.split(value, ",");
							for (int i = 0; i < list.length; ++i) {
								jsonBuilder.add("/json/" + columnName.toLowerCase() + "[" + i + "]", list[i], valueType);
							}
						}
						else{
							jsonBuilder.add("/json/" + columnName.toLowerCase(), value, valueType);
						}						
					}
				} else if (StringUtil.equal(tableName, "globalunsubscribes") && StringUtil.equal(columnName, "recipient_emails")) {
					// recipient_emails is written as the first element of an array even though it
					// holds one value.
					jsonBuilder.add("/json/" + columnName.toLowerCase() + "[0]", value, valueType);
				} else {
					jsonBuilder.add("/json/" + columnName.toLowerCase(), value, valueType);
				}
			}
		}
		checkRequiredColumns(requiredColumns);
		return applyObjectRules(next, jsonBuilder.toString());
	}
    
    /**
     * Reads the rows for the FROM table and maps the cursor columns to the statement's columns;
     * any failure while reading or mapping is rethrown as SendgridApiException. When isSelect is
     * true, readable, non-blank, non-excluded values are added under /json[rowIndex]/name.
     * Otherwise the row is gathered into next for buildRequestBody.
     */
    protected void processResultSet(boolean isSelect, List<String> excludedPK_Columns, ResponseCallback callback) throws SendgridException {
    	SelectInfo selectInfo = query.getSelectInfo();
    	String tableAlias     = selectInfo.getFromClause().getTableName();
    	String[] columnNames;
    	ColumnMetadata[] columns;
    	ResultCursor cursor;
    	
    	try {
    		cursor = resultReader.read(new SqlQuery(tableAlias));
    		
    		StatementInfo statementInfo = query.getStatement();   		
    		ColumnMapping columnMapping = new ColumnMapping(cursor, 
    				query.getSelectInfo().getFromClause().getAliases(), statementInfo.getColumnNames(), 
    				statementInfo.isFlagged(), dbConnection);
    		
    		columnNames = columnMapping.names;
       		columns     = columnMapping.columns;
    	} catch (Exception e) {
			throw new SendgridApiException(ExceptionUtil.describe(e));
		}

		JsonBuilder jsonBuilder = new JsonBuilder();
		Hashtable next = new Hashtable();
		// The url is saved before the loop because applyObjectRules may change it for one row, for
		// example by filling {campaign_id} or adding "/now".
		String urlTemplate = url;
		int rowIndex = 0;
		while (cursor.next()) {
			for (int i = 0; i < columnNames.length; ++i) {
				ColumnMetadata column = columnMap.getColumn(columns[i].getName());
				String value = cursor.getString(cursor.getIndex(columnNames[i])); 
				if (isSelect) {
					if (column.isReadOnly() || StringUtil.isBlank(value)) {
						continue;
					}
					
					String columnName = column.getName();
					boolean isExcludedPK_Column = false;
					for (String pkColumnName : excludedPK_Columns) {
						if (StringUtil.equal(columnName, pkColumnName))   {
							isExcludedPK_Column = true;
							break;
						}
					}
					if (isExcludedPK_Column) {
						continue;
					}
					String typeName =  TypeMapper.getTypeName(column.getType());
					int valueType = SqlUtil.typeCode(typeName, TypeCodes.DEFAULT_TYPE);
					if (!StringUtil.isBlank(column.getOption("other:xpath"))) {
						columnName = column.getOption("other:xpath");
					}
					
					if (StringUtil.equal(tableName, "globalunsubscribes") && StringUtil.equal(columnName, "recipient_emails")) {
						// Here each row adds one element to a single recipient_emails array, and
						// the name is not lowercased, unlike the other branch.
						jsonBuilder.add("/json/" + columnName + "[" + rowIndex + "]", value, TypeCodes.DEFAULT_TYPE);
					}
					else {
						jsonBuilder.add("/json[" + rowIndex + "]/" + columnName.toLowerCase(), value, valueType);
					}
				} else {
					// next is reused across rows; each column is overwritten under its
					// StringUtil.toKey name.
					next.put(StringUtil.toKey(column.getName()), value);
				}
			}

			if (!isSelect) {
				url = urlTemplate; // each row fills its own url
				postData = buildRequestBody(next, excludedPK_Columns);
				send(callback);
				jsonBuilder.clear();
			}
			else {
				// With batchSize 1000 and 2500 rows, this posts 1000, then 1000, and the last 500
				// are posted after the loop. A BatchSize of 0 or less never matches, so every row
				// goes into that final post.
				if(++rowIndex == batchSize) {
					postData = jsonBuilder.toString();
					send(callback);
					jsonBuilder.clear();
					rowIndex = 0;
				}
			}
		}
		
		if(isSelect && rowIndex != 0) {
			postData = jsonBuilder.toString();
			send(callback);
			rowIndex = 0;
		}
    }
    
    protected void send(ResponseCallback callback) throws SendgridException {
    	requestParams.put("url"           , this.url);
        requestParams.put("postdata"      , this.postData);
        requestParams.put("requesttype"   , "POST");  
        // The bulk flag travels as the text "true" or "false", and every request is sent as POST.
        requestParams.put("isBulkOperation", (this.isBulk)+"");
        requestContext.execute(new SendgridDataSource(), this.requestParams, callback);
    }
    
    /**
     * Joins the names with commas and uses the matching verb. For example, ["Email","Name"] on an
     * INSERT into Recipients gives "Email, Name are required to INSERT into Recipients.", assuming
     * operationName returns "INSERT"; a single name takes "is".
     */
    private void checkRequiredColumns(ArrayList<String> requiredColumns) throws SendgridException {
		if (requiredColumns.size() > 0) {
			StringBuilder errorMessage = new StringBuilder();
			int i = 0;
			for (String col : requiredColumns) {
				errorMessage.append((i==0) ? col : (", " + col));
			    ++i;
			}			
			String validationString = requiredColumns.size() > 1 ? "are" : "is";
			throw new SendgridException("SendgridException", errorMessage + " " + 
					validationString + " required to " + 
					SqlUtil.operationName(statementType) + " into " + this.tableName + ".");			
		}
	}
    
	/**
	 * Only the first matching rule applies, in this order: Recipients, any body with conditions_
	 * members, MarketingCampaigns, then schedules.
	 */
	private String applyObjectRules(Hashtable row, String result) throws SendgridException {
		if (StringUtil.equal(this.tableName, "Recipients"))
		{
			// A Recipients body is sent as a one-element array.
			return "[" + result + "]";
		}
		
		if (result.contains("\"conditions_"))
		{
			return buildConditionsJson(result);
		}
		
		if (StringUtil.equal("MarketingCampaigns", this.tableName))
		{
			return buildMarketingCampaignJson(result);
		}
		
		if (StringUtil.equal("schedules", this.tableName))
		{
			// sendat is read from the row under that exact key.
			String sendAt = (String) row.get("sendat");
			
			if (this.statementType == StatementType.INSERT)
			{
				// On INSERT, the campaign id from the row is substituted into the url template.
				url = StringUtil.replace(url, "{campaign_id}", (String) row.get("marketingcampaignid"));
			}
			else if (this.statementType == StatementType.UPDATE && 
					 StringUtil.isBlank(sendAt))
				throw ErrorFactory.create("500", "Column {0} is required", "SendAt");
			
			// "now" sends an empty body to the url with "/now" appended. Any other value is parsed
			// as a date and sent as {"send_at": ...} using TdsDateTime.toJson.
			if (StringUtil.equal(sendAt, "now"))
			{
				url += "/now";
				result = "";
			}
			else
			{
				TdsDateTime d = DateUtil.parse(sendAt, false, true);
				result = "{ \"send_at\": " + d.toJson() + " }";
			}
		}
	
		return result;
	}
	
	protected ColumnMetadata findIdColumn() throws SendgridException {
	    List<ColumnMetadata> cols = columnMap.getColumns();
	    // Returns the first primary key column in the map's order. When none exists, a new column
	    // named "id" is returned.
	    for(ColumnMetadata col : cols) {
	    	if(col.isPrimaryKey()) {
	    		return col;
	    	}
	    }
	    return new ColumnMetadata("id", "id");
	}
}
