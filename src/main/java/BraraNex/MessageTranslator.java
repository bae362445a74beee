/*
 * Translates log and error message patterns into the text that is displayed. The constructor fills
 * a fixed lookup table, and translate returns the mapped text only when the domain equals
 * MessageUtil.DOMAIN and the exact pattern is a key. Otherwise the original pattern comes back
 * unchanged. The static format method routes formatting through MessageUtil with the shared
 * INSTANCE, so the table is built once for the class rather than on each call.
 */
package BraraNex;

import java.util.Hashtable;

public class MessageTranslator implements Translator {
    /**
     * The instance that format hands to MessageUtil.formatMessage, created when the class is
     * loaded.
     */
    public static MessageTranslator INSTANCE = new MessageTranslator();
    /**
     * Filled only by the constructor; the shown code afterwards only reads it through translate.
     */
    private Hashtable<String, String> translations = null;

    protected MessageTranslator() {
        this.translations = new Hashtable<String, String>();
        
        // Each entry maps a source pattern to its display text and keeps numbered placeholders
        // such as {0} in the same order, so the translated text takes the same arguments. Most
        // entries differ only by an added final period, comma or space.
        translations.put("Page successful: {0} results ({1} ms)",   
        		"Page successful: {0} results ({1} ms).");
           
        translations.put("Success: {0} results ({1} ms)",           
        		"Success: {0} results ({1} ms).");
        
        translations.put("Success: ({0} ms)",                       
        		"Success: ({0} ms).");
        
        translations.put("NextPage: [{0}]",                         
        		"NextPage: [{0}]. ");
        
        translations.put("Executed query: [{0}]",                   
	        	"Executed query: [{0}].");
        
        translations.put("Executing query: [{0}]",                  
	        	"Executing query: [{0}].");
	        
        translations.put("Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.",
	        	"Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.");
        
        // The translated text gains a leading space as well as a final period.
        translations.put("Mode: [Schema Only]",                     
        		" Mode: [Schema Only].");
        
        translations.put("Cache: {0} rows inserted or updated.",    
        		"Cache: {0} rows inserted or updated.");
        
        translations.put("Opened {0} connection. Version: {1}.",    
        		"Opened {0} connection. Version: {1}.");
        
        translations.put("Edition: [{0}].",                         
        		"Edition: [{0}].");
        
        translations.put("Connection String: {0}",                  
        		"Connection String: {0}");
        

        // Lookup is an exact string match, so these keys with two spaces after "Executed" only
        // match callers that pass that same double-spaced text; the translation closes the gap to
        // one space.
        translations.put("Executed  catalog query",                 
        		"Executed catalog query,");
        
        translations.put("Executing catalog query",                 
        		"Executing catalog query.");
        
        translations.put("Executed  schema query: [{0}]",           
        		"Executed schema query: [{0}],");
        
        translations.put("Executing schema query: [{0}]",           
        		"Executing schema query: [{0}].");
        
        translations.put("Executed  table schema query: Table: [{0}]", 
        	"Executed table schema query: Table: [{0}], ");
        
        translations.put("Executing table schema query: [{0}]",     
        	"Executing table schema query: [{0}]. ");
        
        translations.put("Executed  view schema query: [{0}]",      
        	"Executed view schema query: [{0}],");
        
        translations.put("Executing view schema query: [{0}]",      
        	"Executing view schema query: [{0}].");
        
        translations.put("Executed  column schema query: [{0}]",    
        	"Executed column schema query: [{0}], ");
        
        translations.put("Executing column schema query: [{0}]",    
        	"Executing column schema query: [{0}]. ");
        
        translations.put("Executed  procedure schema query: [{0}]", 
        	"Executed procedure schema query: [{0}], ");
        
        translations.put("Executed  procedure parameters schema query: [{0}]",
        	"Executed procedure parameters schema query: [{0}]. ");
        
        translations.put("Executing procedure parameters schema query: [{0}]",
        	"Executing procedure parameters schema query: [{0}],");
        
        translations.put("Executed  indexes schema query: [{0}]",   
        	"Executed indexes schema query: [{0}],");
        
        translations.put("Executing indexes schema query: [{0}]",   
        	"Executing indexes schema query: [{0}].");
        

        translations.put("Executing cache query: [{0}]",            
        	"Executing cache query: [{0}] ");
        
        translations.put("Executed  cache query: [{0}]",            
        	"Executed cache query: [{0}] ");

        // Here the key and the text are the same, double spaces included, so a lookup returns an
        // equal string.
        translations.put("Executed  query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).",
        	"Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).");
        
        translations.put("Args: [{0}].",                            
        		"Args: [{0}].");
        
        translations.put("Error: {0}",                              
        		"Error: {0}");
        
        translations.put("Cache failed: {0}",                       
        		"Cache failed: {0}");
        
        translations.put("Warning: {0}",                            
        		"Warning: {0}");

        translations.put("Invalid object name '{0}'",               
        		"Invalid object name '{0}'.");

        translations.put("Column {0} datatype '{1}' does not match the datatype found in the cache.",
        		"Column {0} datatype '{1}' does not match the datatype found in the cache.");

        translations.put("Column {0} size ({1}) does not match the column size found in the cache ({2}).",
        		"Column {0} size ({1}) does not match the column size found in the cache ({2}).");
        
        translations.put("Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.",
        	 "Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.");
        
        translations.put("Packet parsing error",                    
        		"Packet parsing error");

        translations.put("Connection: PreLogin",                    
        		"Connection: PreLogin");
        
        translations.put("Connection: TLS Negotiation Hello",       
        		"Connection: TLS Negotiation Hello");
        
        translations.put("Connection: TLS Key Exchange",            
        		"Connection: TLS Key Exchange");
        
        translations.put("Connection: Application Data",            
        		"Connection: Application Data");
        
        translations.put("Connection: Login",                       
        		"Connection: Login");
        
        translations.put("SQL Batch: {0}",                          
        		"SQL Batch: {0}");
     
        translations.put("System Query: {0}",                       
        		"System query: {0}");
       
        translations.put("RPCBatch: {0}",                           
        		"RPCBatch: {0}");
        
        translations.put("Parameter: {0}",                          
        		"Parameter: {0}");
        
        translations.put("Parameter: {0} - {1}",                    
        		"Parameter: {0} - {1}");
        
        // Raw request labels are kept as prefixes; the translations of the TDS labels add a
        // trailing space after the colon.
        translations.put("SMP Request Raw: ",                       
        		"SMP Request Raw: ");
        
        translations.put("SMP Request: {0}",                        
        		"SMP Request: {0}");
        
        translations.put("TDS Request Raw(Fragment):",              
        		"TDS Request Raw(Fragment): ");
        
        translations.put("TDS Request Raw:",                        
        		"TDS Request Raw: ");
        
        translations.put("TDS Request: {0}",                        
        		"TDS Request: {0} ");
        
        translations.put("The SYN SMP packet is missed",            
        		"The SYN SMP packet is missed ");

        // This is the one entry whose wording changes: the bracketed form becomes "Param @{0}:
        // DataType: {1}, Value: {2}." with the arguments in the same order.
        translations.put("[Parameter Column:{0}, DataType:{1}, Value:{2}]",
                            "Param @{0}: DataType: {1}, Value: {2}.");
       
        translations.put("Batch Processor: Prepared Parameters: {0}.",
                            "Batch Processor: Prepared Parameters: {0}.");
        
        translations.put("Batch Processor: Preparing statement: [{0}].",
        		"Batch Processor: Preparing statement: [{0}].");
        
        translations.put("Get last modified datetime from '{0}' cache table.",
        		"Get last modified datetime from '{0}' cache table.");
        
        translations.put("The [{0}] cache table is locked.",
        		"The [{0}] cache table is locked.");
    }

    /**
     * Translates a message of the given domain; messages without a
     * translation are returned unchanged.
     */
    @Override
    public String translate(String domain, String originalMessage) {
        // This is the fallback: a foreign domain or a pattern with no entry returns the input
        // itself.
        String message = originalMessage;
        // domain must not be null, because equals is called on it.
        if (domain.equals(MessageUtil.DOMAIN)) {
            // Hashtable.get throws NullPointerException for a null key, so a null message fails
            // here when the domain matches. For example, "Success: ({0} ms)" is looked up and
            // returns "Success: ({0} ms).".
            String newMessage = this.translations.get(originalMessage);
            if (newMessage != null) {
                message = newMessage;
            }
        }
        return message;
    }

    /**
     * Formats a message with the given parameters using this translator.
     */
    public static String format(String format, Object... args){
        // Passing INSTANCE lets messages formatted this way go through the table above before
        // arguments are filled in.
        return MessageUtil.formatMessage(INSTANCE, format, args);
    }
}
