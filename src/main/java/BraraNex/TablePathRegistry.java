/*
 * Builds a fixed, in-memory catalogue that maps each lowercase table name to a small dictionary of
 * string settings, chiefly the relative endpoint paths for selecting, inserting, updating and
 * deleting rows. The static initializer fills the shared tables map once, when the class is first
 * loaded, so code that reads the field finds it already populated. Each entry holds only the
 * operations it lists, so a table with no insert path has no "TablePathInsert" key. Path strings
 * may contain brace placeholders such as {id} or {start_date}, and may hold several candidate
 * paths separated by semicolons.
 */
package BraraNex;

import java.util.Hashtable;

/**
 * Holds no instance state. All data lives in the static map, so callers read it through the class
 * rather than through an object.
 */
public class TablePathRegistry {
  // Table name -> settings such as the API paths used for select/insert/update/delete.
  public static Hashtable<String, Hashtable<String, String>> tables;

  static {
    // Running the build here ties it to class loading, which the JVM performs once per class
    // loader. Lookups therefore never see an empty map, as long as nothing reassigns the public
    // field.
    initTables();
  }

  /**
   * Builds every table entry in turn and stores each in tables. Its only caller is the static
   * initializer above.
   */
  private static void initTables() {
    // Guards against a rebuild: if the map already exists, a second call leaves it, and any
    // changes made to it, untouched.
    if (tables == null) {
      // Hashtable synchronizes each put and get and rejects null keys and values, so every setting
      // stored below has to be a non-null string. Lookups are case-sensitive, and every table-name
      // key is written in lowercase.
      tables = new Hashtable<String, Hashtable<String, String>>();

      // Each table gets its own inner map. Sharing one instance between two tables would make
      // edits to one appear in the other.
      Hashtable<String, String> users = new Hashtable<String, String>();
      users.put("TablePathSelect", "user/profile");
      tables.put("users", users);

      Hashtable<String, String> alerts = new Hashtable<String, String>();
      // A select setting may list more than one path, separated by a semicolon. Here they are the
      // collection path "alerts" and the single-item path "alerts/{id}", where {id} is a
      // placeholder still to be filled.
      alerts.put("TablePathSelect", "alerts;alerts/{id}");
      alerts.put("TablePathInsert", "alerts");
      alerts.put("TablePathDelete", "alerts/{id}");
      alerts.put("TablePathUpdate", "alerts/{id}");
      tables.put("alerts", alerts);

      Hashtable<String, String> invalidemails = new Hashtable<String, String>();
      // The second path starts with a slash while the first does not. The delete setting reuses
      // this same two-path string rather than a single path.
      invalidemails.put("TablePathSelect", "suppression/invalid_emails;/suppression/invalid_emails/{email}");
      invalidemails.put("TablePathDelete", "suppression/invalid_emails;/suppression/invalid_emails/{email}");
      tables.put("invalidemails", invalidemails);

      Hashtable<String, String> senderIdentities = new Hashtable<String, String>();
      senderIdentities.put("TablePathSelect", "senders;senders/{id}");
      senderIdentities.put("TablePathInsert", "senders");
      senderIdentities.put("TablePathUpdate", "senders/{id}");
      senderIdentities.put("TablePathDelete", "senders/{id}");
      tables.put("senderidentities", senderIdentities);

      Hashtable<String, String> nmcsenders = new Hashtable<String, String>();
      nmcsenders.put("TablePathSelect", "marketing/senders;marketing/senders/{id}");
      nmcsenders.put("TablePathInsert", "marketing/senders");
      nmcsenders.put("TablePathUpdate", "marketing/senders/{id}");
      nmcsenders.put("TablePathDelete", "marketing/senders/{id}");
      tables.put("nmcsenders", nmcsenders);

      Hashtable<String, String> spam = new Hashtable<String, String>();
      spam.put("TablePathSelect", "suppression/spam_reports;suppression/spam_reports/{email}");
      spam.put("TablePathDelete", "suppression/spam_reports/{email}");
      tables.put("spam", spam);

      Hashtable<String, String> categories = new Hashtable<String, String>();
      categories.put("TablePathSelect", "categories");
      tables.put("categories", categories);

      Hashtable<String, String> cancelscheduledsends = new Hashtable<String, String>();
      cancelscheduledsends.put("TablePathSelect", "user/scheduled_sends;user/scheduled_sends/{batch_id}");
      cancelscheduledsends.put("TablePathDelete", "user/scheduled_sends/{batch_id}");
      cancelscheduledsends.put("TablePathUpdate", "user/scheduled_sends/{batch_id}");
      tables.put("cancelscheduledsends", cancelscheduledsends);

      Hashtable<String, String> apikeys = new Hashtable<String, String>();
      apikeys.put("TablePathSelect", "api_keys;api_keys/{apikeyid}");
      apikeys.put("TablePathDelete", "api_keys/{apikeyid}");
      apikeys.put("TablePathInsert", "api_keys");
      apikeys.put("TablePathUpdate", "api_keys/{apikeyid}");
      tables.put("apikeys", apikeys);

      Hashtable<String, String> statsbylocation = new Hashtable<String, String>();
      // Stats tables build their select path from query parameters. Here {start_date} and
      // {end_date} are placeholders inside the query string rather than path segments.
      statsbylocation.put("TablePathSelect", "geo/stats?start_date={start_date}&end_date={end_date}");
      // Flags that this table's date placeholders have defaults. The flag is stored as the text
      // "true", not a boolean, because the inner map holds only strings.
      statsbylocation.put("StartEndDateDefaults", "true");
      tables.put("statsbylocation", statsbylocation);

      Hashtable<String, String> statsbydevice = new Hashtable<String, String>();
      statsbydevice.put("TablePathSelect", "devices/stats?start_date={start_date}&end_date={end_date}");
      statsbydevice.put("StartEndDateDefaults", "true");
      tables.put("statsbydevice", statsbydevice);

      Hashtable<String, String> statsbyclient = new Hashtable<String, String>();
      statsbyclient.put("TablePathSelect", "clients/stats?start_date={start_date}&end_date={end_date}");
      statsbyclient.put("StartEndDateDefaults", "true");
      tables.put("statsbyclient", statsbyclient);

      Hashtable<String, String> statsbymailboxprovider = new Hashtable<String, String>();
      statsbymailboxprovider.put("TablePathSelect", "mailbox_providers/stats?start_date={start_date}&end_date={end_date}");
      statsbymailboxprovider.put("StartEndDateDefaults", "true");
      tables.put("statsbymailboxprovider", statsbymailboxprovider);

      Hashtable<String, String> statsbybrowser = new Hashtable<String, String>();
      statsbybrowser.put("TablePathSelect", "browsers/stats?start_date={start_date}&end_date={end_date}");
      statsbybrowser.put("StartEndDateDefaults", "true");
      tables.put("statsbybrowser", statsbybrowser);

      Hashtable<String, String> unsubscribegroups = new Hashtable<String, String>();
      unsubscribegroups.put("TablePathSelect", "asm/groups;asm/groups/{id}");
      unsubscribegroups.put("TablePathUpdate", "asm/groups/{id}");
      unsubscribegroups.put("TablePathDelete", "asm/groups/{id}");
      unsubscribegroups.put("TablePathInsert", "asm/groups");
      tables.put("unsubscribegroups", unsubscribegroups);

      Hashtable<String, String> segments = new Hashtable<String, String>();
      // Some path lists end with a trailing semicolon, as here, so the text after the last
      // separator is empty.
      segments.put("TablePathSelect", "contactdb/segments;contactdb/segments/{id};");
      segments.put("TablePathUpdate", "contactdb/segments/{id};");
      segments.put("TablePathDelete", "contactdb/segments/{id};");
      segments.put("TablePathInsert", "contactdb/segments");
      tables.put("segments", segments);

      Hashtable<String, String> nmcsegments = new Hashtable<String, String>();
      nmcsegments.put("TablePathSelect", "marketing/segments/2.0;marketing/segments/2.0/{id};");
      nmcsegments.put("TablePathUpdate", "marketing/segments/2.0/{id};");
      nmcsegments.put("TablePathDelete", "marketing/segments/2.0/{id};");
      nmcsegments.put("TablePathInsert", "marketing/segments/2.0");
      tables.put("nmcsegments", nmcsegments);

      Hashtable<String, String> nmcsinglesends = new Hashtable<String, String>();
      nmcsinglesends.put("TablePathSelect", "marketing/singlesends;marketing/singlesends/{id};");
      nmcsinglesends.put("TablePathUpdate", "marketing/singlesends/{id};");
      nmcsinglesends.put("TablePathDelete", "marketing/singlesends/{id};");
      nmcsinglesends.put("TablePathInsert", "marketing/singlesends");
      tables.put("nmcsinglesends", nmcsinglesends);
      
      Hashtable<String, String> reservedfields = new Hashtable<String,String>();
      reservedfields.put("TablePathSelect","contactdb/reserved_fields");
      tables.put("reservedfields",reservedfields);
      
      Hashtable<String, String> nmcreservedfields = new Hashtable<String,String>();
      nmcreservedfields.put("TablePathSelect","marketing/field_definitions");
      tables.put("nmcreservedfields",nmcreservedfields);

      Hashtable<String, String> messages = new Hashtable<String, String>();
      messages.put("TablePathSelect", "messages;messages/{msg_id}");
      tables.put("messages", messages);

      Hashtable<String, String> messageevents = new Hashtable<String, String>();
      // The single select path is the same as the item variant of messages, "messages/{msg_id}",
      // so both tables address one message by the same placeholder.
      messageevents.put("TablePathSelect", "messages/{msg_id}");
      tables.put("messageevents", messageevents);

      Hashtable<String, String> teammates = new Hashtable<String, String>();
      teammates.put("TablePathSelect", "teammates;teammates/{username}");
      teammates.put("TablePathDelete", "teammates/{username}");
      teammates.put("TablePathInsert", "teammates");
      teammates.put("TablePathUpdate", "teammates/{username}");
      tables.put("teammates", teammates);

      Hashtable<String, String> dynamictemplates = new Hashtable<String, String>();
      // A fixed query string with no placeholders, so this select path needs no values filled in.
      dynamictemplates.put("TablePathSelect", "templates?generations=dynamic");
      tables.put("dynamictemplates", dynamictemplates);

      Hashtable<String, String> globalunsubscribes = new Hashtable<String, String>();
      // The two select variants differ by a query string with {start_time} and {end_time}. Insert
      // and delete sit under a different base, asm/suppressions/global, from select.
      globalunsubscribes.put("TablePathSelect", "suppression/unsubscribes;suppression/unsubscribes?start_time={start_time}&end_time={end_time}");
      globalunsubscribes.put("TablePathInsert", "asm/suppressions/global");
      globalunsubscribes.put("TablePathDelete", "asm/suppressions/global/{email}");
      tables.put("globalunsubscribes", globalunsubscribes);

      Hashtable<String, String> ipaccessmanagement = new Hashtable<String, String>();
      ipaccessmanagement.put("TablePathSelect", "access_settings/activity");
      tables.put("ipaccessmanagement", ipaccessmanagement);

      Hashtable<String, String> marketingcampaigns = new Hashtable<String, String>();
      marketingcampaigns.put("TablePathSelect", "campaigns;campaigns/{id}");
      // Update and delete here reuse the full two-path select string, and insert is "campaigns;"
      // with a trailing separator.
      marketingcampaigns.put("TablePathUpdate", "campaigns;campaigns/{id}");
      marketingcampaigns.put("TablePathDelete", "campaigns;campaigns/{id}");
      marketingcampaigns.put("TablePathInsert", "campaigns;");
      tables.put("marketingcampaigns", marketingcampaigns);

      Hashtable<String, String> lists = new Hashtable<String, String>();
      // The order within a list differs between tables. Here the item path with {id} comes before
      // the collection path, the reverse of alerts or senders.
      lists.put("TablePathSelect", "contactdb/lists/{id};contactdb/lists");
      lists.put("TablePathUpdate", "contactdb/lists/{id}");
      lists.put("TablePathDelete", "contactdb/lists/{id}");
      lists.put("TablePathInsert", "contactdb/lists");
      tables.put("lists", lists);
      
      Hashtable<String, String> nmclists = new Hashtable<String, String>();
      nmclists.put("TablePathSelect", "marketing/lists/{id};marketing/lists");
      nmclists.put("TablePathUpdate", "marketing/lists/{id}");
      nmclists.put("TablePathDelete", "marketing/lists/{id}");
      nmclists.put("TablePathInsert", "marketing/lists");
      tables.put("nmclists", nmclists);

      Hashtable<String, String> globalstats = new Hashtable<String, String>();
      globalstats.put("TablePathSelect", "stats?start_date={start_date}&end_date={end_date}");
      globalstats.put("StartEndDateDefaults", "true");
      tables.put("globalstats", globalstats);

      Hashtable<String, String> customfields = new Hashtable<String, String>();
      // Three alternatives, each with its own placeholder: a single field by {id}, a recipient
      // lookup by {recipient_id}, and the full collection.
      customfields.put("TablePathSelect", "contactdb/custom_fields/{id};contactdb/recipients/{recipient_id};contactdb/custom_fields");
      customfields.put("TablePathUpdate", "contactdb/custom_fields/{id}");
      customfields.put("TablePathDelete", "contactdb/custom_fields/{id}");
      customfields.put("TablePathInsert", "contactdb/custom_fields");
      tables.put("customfields", customfields);
      
      Hashtable<String, String> nmccustomfields = new Hashtable<String, String>();
      nmccustomfields.put("TablePathSelect", "marketing/field_definitions/{id};marketing/contacts/{contact_id};marketing/field_definitions");
      nmccustomfields.put("TablePathUpdate", "marketing/field_definitions/{id}");
      nmccustomfields.put("TablePathDelete", "marketing/field_definitions/{id}");
      nmccustomfields.put("TablePathInsert", "marketing/field_definitions");
      tables.put("nmccustomfields", nmccustomfields);

      Hashtable<String, String> categorystats = new Hashtable<String, String>();
      // Besides paths, an entry can carry a message text. The template with {0} and the column
      // name "Name" are passed to StringUtil.replace, and its result is what gets stored. Because
      // this runs during class initialization, an exception thrown by that call would stop the
      // class from initializing.
      categorystats.put("TableExceptionMessage", StringUtil.replace("Column `{0}` should be specified in the WHERE clause to SELECT from this table.","{0}","Name"));
      categorystats.put("TablePathSelect", "categories/stats?start_date={start_date}&end_date={end_date}&categories={name}");
      categorystats.put("StartEndDateDefaults", "true");
      tables.put("categorystats", categorystats);

      Hashtable<String, String> subuserstats = new Hashtable<String, String>();
      subuserstats.put("TableExceptionMessage", StringUtil.replace("Column `{0}` should be specified in the WHERE clause to SELECT from this table.","{0}","SubuserName"));
      // Two select variants: the first filters by {subusername`}` as well as the date range, and
      // the second drops that parameter and keeps only the dates.
      subuserstats.put("TablePathSelect", "subusers/stats?start_date={start_date}&end_date={end_date}&subusers={subusername};subusers/stats?start_date={start_date}&end_date={end_date}");
      subuserstats.put("StartEndDateDefaults", "true");
      tables.put("subuserstats", subuserstats);

      Hashtable<String, String> blocks = new Hashtable<String, String>();
      blocks.put("TablePathSelect", "suppression/blocks?start_time={start_time}&end_time={end_time}");
      blocks.put("TablePathDelete", "suppression/blocks/{email}");
      // Uses a separate flag, StartEndTimeDefaults, for tables whose placeholders are {start_time}
      // and {end_time} rather than the date pair.
      blocks.put("StartEndTimeDefaults", "true");
     
      tables.put("blocks", blocks);

      Hashtable<String, String> bounces = new Hashtable<String, String>();
      bounces.put("TablePathSelect", "suppression/bounces?start_time={start_time}&end_time={end_time}");
      bounces.put("TablePathDelete", "suppression/bounces/{email}");
      bounces.put("StartEndTimeDefaults", "true");
     
      tables.put("bounces", bounces);

      Hashtable<String, String> schedules = new Hashtable<String, String>();
      schedules.put("TableExceptionMessage", StringUtil.replace("Column `{0}` should be specified in the WHERE clause to SELECT from this table.","{0}","CampaignId"));
      // Every operation on schedules uses this one path nested under {campaign_id}. All four keys
      // carry the identical string.
      schedules.put("TablePathSelect", "campaigns/{campaign_id}/schedules");
      schedules.put("TablePathUpdate", "campaigns/{campaign_id}/schedules");
      schedules.put("TablePathDelete", "campaigns/{campaign_id}/schedules");
      schedules.put("TablePathInsert", "campaigns/{campaign_id}/schedules");
      // Holds an attribute string in key=value form rather than a path. It is stored under its own
      // key, SendAtOtherAttrs, and only this table defines it.
      schedules.put("SendAtOtherAttrs", "other:urlname=send_at");
     
      tables.put("schedules", schedules);

      Hashtable<String, String> recipients = new Hashtable<String, String>();
      // Four select alternatives: the whole collection, the recipients of a segment by
      // {segment_id}, the recipients of a list by {list_id}, and one recipient by {id}.
      recipients.put("TablePathSelect", "contactdb/recipients;contactdb/segments/{segment_id}/recipients;contactdb/lists/{list_id}/recipients;contactdb/recipients/{id}");
      recipients.put("TablePathUpdate", "contactdb/recipients;");
      recipients.put("TablePathDelete", "contactdb/recipients/{id};");
      recipients.put("TablePathInsert", "contactdb/recipients;");
      tables.put("recipients", recipients);
      
      Hashtable<String, String> nmccontacts = new Hashtable<String,String>();
      nmccontacts.put("TablePathSelect","marketing/contacts/exports;marketing/contacts/{contact_id}");
      tables.put("nmccontacts",nmccontacts);

      Hashtable<String, String> groupsuppressions = new Hashtable<String, String>();
      // The only setting is a select path nested under {groupid}, so this table has no insert,
      // update or delete key.
      groupsuppressions.put("TablePathSelect", "asm/groups/{groupid}/suppressions");
      tables.put("groupsuppressions", groupsuppressions);
    }
  }
}
