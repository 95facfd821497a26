/*
 * Holds a fixed, in-memory catalog of script definitions, grouped by connection name, where each
 * definition is an XML text describing either a table or an operation. A static initializer fills
 * a shared registry once, when the class loads, and stores both the one connection name it
 * registers and every definition name in upper case. Callers get an instance through getDefault or
 * forConnection, which point it at that connection's shared table. They then look scripts up with
 * getDefinition or hasDefinition, or list them with getDefinitionNames. Every lookup upper-cases
 * its argument first, so names match in any casing, and an unknown connection yields an empty
 * instance rather than null.
 */
package BeldeNo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances carry no state of their own beyond a reference to one definitions table; the private
 * constructor means the static factories below are the only way to obtain one.
 */
public class ServiceDefinitions {

	/**
	 * Maps an upper-cased connection name to its table of definition name to script text; it is
	 * written only in the static initializer, and as a Hashtable it holds no null keys or values,
	 * so a non-null get always means the key is present.
	 */
	private static Hashtable<String, Hashtable<String, String>> registry = new Hashtable<String, Hashtable<String, String>>();

	static {
		// The name is upper-cased before it is stored, because isRegistered and forConnection
		// upper-case their argument before looking it up; any casing of this name therefore finds
		// the entry.
		String connName = "ServiceNow";
		// The inner table is registered before it is filled, and the registry holds this same
		// object, so every put below lands in the registered entry without a second registration.
		Hashtable<String, String> definitions = new Hashtable<String, String>();
		registry.put(connName.toUpperCase(), definitions);

		// This builder is used only for the one long script that is assembled piece by piece; the
		// fragments are joined with no separator, so the spacing inside each literal is all the
		// whitespace the result gets.
		StringBuilder sb = null;
		sb = new StringBuilder();
		// Every definition in this table opens with the same root element declaring the rsb
		// prefix, which the nested rsb:info, rsb:script, rsb:call, rsb:push and rsb:set elements
		// depend on.
		sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
		// The rsb:info block gives the table's title and description, and its attr children define
		// the columns in the order listed.
		sb.append("  <rsb:info title=\"Items\" description=\"Lists all catalog items.\" >");
		sb.append("    <!-- Column definitions -->");
		// Each attr pairs an exposed column name with an xs:type and an other:internalName naming
		// the remote field, such as ID mapped to sys_id; ID is the only column here marked
		// key="true" and other:isResourceId, which makes it the row identifier.
		sb.append("    <attr name=\"ID\"                              xs:type=\"string\"      key=\"true\"    other:internalName=\"sys_id\"                       other:isResourceId=\"true\"          desc=\"Unique identifier of the item.\"/>");
		sb.append("    <attr name=\"Name\"                            xs:type=\"string\"                    other:internalName=\"name\"                                                            desc=\"Name of the item.\"/>");
		sb.append("    <attr name=\"ShortDescription\"                xs:type=\"string\"                    other:internalName=\"short_description\"                                               desc=\"Brief description of the item.\"/>");
		// Four decimal columns carry other:internaldatatype="currency": Price, RecurringPrice,
		// LocalizedPrice and LocalizedRecurringPrice; each has a companion string column, such as
		// PriceCurrency, LocalCurrency or RecurringPriceCurrency, that holds the currency code its
		// descriptions refer to.
		sb.append("    <attr name=\"Price\"                           xs:type=\"decimal\"                   other:internalName=\"price\"                        other:internaldatatype=\"currency\"  desc=\"Price of item expressed in the currency defined by PriceCurrency\"/>");
		sb.append("    <attr name=\"PriceCurrency\"                   xs:type=\"string\"                    other:internalName=\"price_currency\"                                                  desc=\"Country currency code for which the item price is expressed.\"/>");
		sb.append("    <attr name=\"Type\"                            xs:type=\"string\"                    other:internalName=\"type\"                                                            desc=\"Type of the item.\"/>");
		sb.append("    <attr name=\"Description\"                     xs:type=\"string\"                    other:internalName=\"description\"                                                     desc=\"Detailed description of the item.\"/>");
		sb.append("    <attr name=\"Icon\"                            xs:type=\"string\"                    other:internalName=\"icon\"                                                            desc=\"Source of the small icon displayed beside the item name.\"/>");
		sb.append("    <attr name=\"URL\"                             xs:type=\"string\"                    other:internalName=\"url\"                                                             desc=\"The URL of this item.\"/>");
		sb.append("    <attr name=\"Picture\"                         xs:type=\"string\"                    other:internalName=\"picture\"                                                         desc=\"Path to the image to display for the item.\"/>");
		sb.append("    <attr name=\"KBArticle\"                       xs:type=\"string\"                    other:internalName=\"kb_article\"                                                      desc=\"Knowledge based article associated with the item.\"/>");
		sb.append("    <attr name=\"MandatoryAttachment\"             xs:type=\"boolean\"                   other:internalName=\"mandatory_attachment\"                                            desc=\"The number of the comment local to the bug. The Description is 0, comments start with 1.\"/>");
		sb.append("    <attr name=\"RequestMethod\"                   xs:type=\"string\"                    other:internalName=\"request_method\"                                                  desc=\"The login name of the comment's author.\"/>");
		sb.append("    <attr name=\"VisibleStandalone\"               xs:type=\"boolean\"                   other:internalName=\"visible_standalone\"                                              desc=\"A flag indicating whether this item is visible as standalone or not.\"/>");
		sb.append("    <attr name=\"LocalCurrency\"                   xs:type=\"string\"                    other:internalName=\"local_currency\"                                                  desc=\"Country currency code for the local currency.\"/>");
		sb.append("    <attr name=\"SystemClassName\"                 xs:type=\"string\"                    other:internalName=\"sys_class_name\"                                                  desc=\"Table to which the record belongs, such as sc_cat_item_producer.\"/>");
		sb.append("    <attr name=\"Order\"                           xs:type=\"int\"                       other:internalName=\"order\"                                                           desc=\"Pre-defined order to which the item belongs.\"/>");
		sb.append("    <attr name=\"RecurringPrice\"                  xs:type=\"decimal\"                   other:internalName=\"recurring_price\"             other:internaldatatype=\"currency\"   desc=\"Amount of the recurring fee associated with the item.\"/>");
		sb.append("    <attr name=\"RecurringPriceCurrency\"          xs:type=\"string\"                    other:internalName=\"recurring_price_currency\"                                        desc=\"Country currency code for which the recurring fees are expressed.\"/>");
		sb.append("    <attr name=\"LocalizedPrice\"                  xs:type=\"decimal\"                   other:internalName=\"localized_price\"             other:internaldatatype=\"currency\"   desc=\"Price of the item expressed in the currency defined by LocalCurrency.\"/>");
		sb.append("    <attr name=\"LocalizedRecurringPrice\"         xs:type=\"decimal\"                   other:internalName=\"localized_recurring_price\"   other:internaldatatype=\"currency\"   desc=\"Price of the recurring fee expressed in the currency defined by local_currency.\"/>");
		// Category and Catalogs have no internalName; instead they use other:aggregate with a path
		// under /json/result, so their values are taken from that part of the response rather than
		// from a single named field.
		sb.append("    <attr name=\"Category\"                        xs:type=\"string\"                    other:aggregate=\"/json/result/category\"                                              desc=\"Array of categories that contain this item.\"/>");
		sb.append("    <attr name=\"Catalogs\"                        xs:type=\"string\"                    other:aggregate=\"/json/result/catalogs\"                                              desc=\"Array of the catalogs that contain this item.\"/>");
		sb.append("  </rsb:info>");
		sb.append("  <!-- Operation definitions -->");
		// GET is the only method script declared for Items, so this definition provides a select
		// and no insert, update or delete path.
		sb.append("  <rsb:script method=\"GET\">");
		// The call runs servicenowadoSelect and names its output toout; the nested push then emits
		// that toout item as a result row.
		sb.append("    <rsb:call op=\"servicenowadoSelect\" out=\"toout\">");
		sb.append("      <rsb:push item=\"toout\"/>");
		sb.append("    </rsb:call>");
		sb.append("  </rsb:script>");
		sb.append("</rsb:script>");
		// Keys ending in .RSD in this table describe tables (Items and the Sys_ tables), while
		// keys ending in .RSB describe operations; all keys are written in upper case so that
		// getDefinition's upper-casing matches them.
		definitions.put("ITEMS.RSD", sb.toString());
		// Clearing the builder does not touch the string already stored, because toString produced
		// a separate immutable String.
		sb.setLength(0);

		// Sys_Connect declares no columns; it only calls servicenowadoTestConnection and pushes
		// whatever that op returns.
		definitions.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">  </rsb:info>    <rsb:call op=\"servicenowadoTestConnection\">    <rsb:push />  </rsb:call></rsb:script>");
		// Sys_Data takes any input through the "*" entry, and Table is the only required one; each
		// method script forwards _input to its own op, mapping GET to select, POST to insert,
		// MERGE to update, GETDELETED to getdeleted and DELETE to delete.
		definitions.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified Service-Now List. Normally you do not use this table directly. It is used when you access data from custom lists.\">    <input name=\"*\"                desc=\"Input varies depending on the table.\" />    <input name=\"Table\"            desc=\"The name of the table.\" required=\"true\" />    <input name=\"SQL\"              desc=\"Specifies the SQL query to execute against the Service-Now servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.\" />    <input name=\"ExternalIdColumn\" desc=\"Specifies the external Id column to use if performing an Insert. If this value is specified, an upsert will be used when the insert command is called.\" />  </rsb:info>    <rsb:script method=\"GET\">    <rsb:push op=\"servicenowadoSelect\" input=\"_input\"/>  </rsb:script>  <rsb:script method=\"POST\">    <rsb:push op=\"servicenowadoInsert\" input=\"_input\"/>  </rsb:script>  <rsb:script method=\"MERGE\">    <rsb:push op=\"servicenowadoUpdate\" input=\"_input\"/>  </rsb:script>    <rsb:script method=\"GETDELETED\">    <rsb:push op=\"servicenowadoGetDeleted\" input=\"_input\"/>  </rsb:script>  <rsb:script method=\"DELETE\">    <rsb:push op=\"servicenowadoDelete\" input=\"_input\"/>  </rsb:script>  </rsb:script>");
		// Sys_Indexes pushes the coreListIndexes op directly rather than a servicenowado op;
		// TableName is its only input and selects which table's indexes are listed.
		definitions.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />    <attr name=\"TableName\"                    desc=\"The name of the table.\" />    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />    <attr name=\"Type\"                         desc=\"The type of the column.\" />    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />  </rsb:info>  <rsb:push op=\"coreListIndexes\" /></rsb:script>");
		// Sys_TableColumns declares IsKey, IsReadOnly and IsNullable as booleans, but
		// IsDBGenerated as a string; the columns themselves come from servicenowadoListColumns for
		// the given TableName.
		definitions.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\">    <attr name=\"ColumnName\"     desc=\"The name of the column.\" />    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\"     xs:type=\"boolean\" />    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />    <attr name=\"IsNullable\"     desc=\"Whether or not the column is nullable.\"  xs:type=\"boolean\" />    <attr name=\"IsDBGenerated\"  desc=\"Whether or not the column will have a default value in Service-Now.\" xs:type=\"string\" />    <attr name=\"Description\"    desc=\"The description of the column.\" />    <input name=\"TableName\"     desc=\"The name of the table to describe.\" />  </rsb:info>    <rsb:call op=\"servicenowadoListColumns\">    <rsb:push/>   </rsb:call></rsb:script>");
		// Sys_Tables lists tables through servicenowadoListTables; it declares no inputs, so the
		// call is made without a table filter.
		definitions.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Tables\" description=\"This is a system table that provides a list of tables.\">\t<attr name=\"Id\"          desc=\"The Id of the column.\" />    <attr name=\"SchemaName\"  desc=\"The name of the Schema.\" />    <attr name=\"CatalogName\" desc=\"The name of the Catalogue.\" />    <attr name=\"TableType#\"        desc=\"Type of columns\" />    <attr name=\"TableName\"   desc=\"The name of the table.\" />  </rsb:info>    <rsb:call op=\"servicenowadoListTables\" >    <rsb:push />  </rsb:call></rsb:script>");
		// Every .RSB operation script below that calls servicenowadoExecuteOperation first sets
		// operationName to its own title, so that attribute is what differs between those
		// otherwise identical calls; AddToCart also sets constraintType to insert and requires
		// both ID and Quantity.
		definitions.put("ADDTOCART.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"AddToCart\"  description=\"Adds the specified item to the cart of the current user.\">    <input name=\"ID\"            description=\"Unique ID of the item to add to the current cart.\" required=\"true\" />    <input name=\"Quantity\"      description=\"Number of the item to add to the cart. Cannot be a negative number.\" required=\"true\" />    <output name=\"Success\"      description=\"Whether or not the stored procedure was successful.\"/>  </rsb:info>  <rsb:set attr=\"operationName\"     value=\"AddToCart\" />  <rsb:set attr=\"constraintType\"    value=\"insert\"/>  <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">    <rsb:push item=\"out\"/>  </rsb:call></rsb:script>");
		// Besides operationName, CreateSchema sets _input.getop, mergeop, postop and deleteop to
		// the same four servicenowado ops that Sys_Data maps to GET, MERGE, POST and DELETE; only
		// TableName is required.
		definitions.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view. It you specify 'Location' connection property, the schema file will be created in the directory it addresses.\">     <input   name=\"TableName\"    desc=\"The name of the table or view.\"                                                                                              required=\"True\"   />     <input   name=\"FileName\"     desc=\"The full name of the schema to generate. Ex: 'CartItems.rsd'.\"                                                                                 />     <input   name=\"FileStream\"   desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\"      streamoutput=\"true\"                     />     <output  name=\"Result\"       desc=\"Returns Success or Failure.\"                                                                                                                   />     <output  name=\"FileData\"     desc=\"If the FileName input is empty.\"                                                                                                               />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"CreateSchema\" />   <rsb:set attr=\"_input.getop\" value=\"servicenowadoSelect\" />   <rsb:set attr=\"_input.mergeop\" value=\"servicenowadoUpdate\" />   <rsb:set attr=\"_input.postop\" value=\"servicenowadoInsert\" />   <rsb:set attr=\"_input.deleteop\" value=\"servicenowadoDelete\" />   <rsb:call op=\"servicenowadoExecuteOperation\">     <rsb:push />   </rsb:call> </rsb:script>");
		// DownloadAttachment requires SysId only; by its own descriptions, the data goes to
		// LocalPath if given, otherwise to FileStream, and otherwise it comes back in FileData as
		// BASE64.
		definitions.put("DOWNLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"DownloadAttachment\" description=\"Download a file attachment from a specific record.\">     <input   name=\"SysId\"        description=\"Sys_id of the attachment file.\"                                                                                               required=\"true\"   />     <input   name=\"LocalPath\"    description=\"The local file path for the location where the file will be saved on disk.\"                                                                     />     <input   name=\"FileStream\"   description=\"An instance of an output stream where file data is written to. Only used if LocalPath is not set.\"      streamoutput=\"true\"                     />     <output  name=\"Success\"      description=\"Whether or not the stored procedure was successful.\"                                                                                            />     <output  name=\"FileData\"     description=\"File data that will be outputted encoded in BASE64 if the LocalPath and FileStream inputs are empty.\"                                           />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"DownloadAttachment\" />   <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">     <rsb:push item=\"out\" />   </rsb:call> </rsb:script>");
		// No input is required here; State defaults to the literal "state", and Authmode accepts
		// APP or WEB, defaulting to APP.
		definitions.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">    <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from ServiceNow. \">    <input name=\"CallbackUrl\"        description=\"The URL the user will be redirected to after authorizing your application.\" />    <input name=\"State\"              description=\"An arbitrary string of your choosing that is returned to your app; a successful roundtrip of this string helps ensure that your app initiated the request.\" default=\"state\" />    <input name=\"Authmode\"           description=\"The type of authentication mode to use. Select App for getting authentication tokens via a desktop app. Select Web for getting authentication tokens via a Web app.\" values=\"APP,WEB\" default=\"APP\"/>\t    <input name=\"Verifier\"           description=\"The verifier token returned by ServiceNow after using the URL obtained with GetOAuthAuthorizationUrl.\"/>    <output name=\"OAuthAccessToken\"               desc=\"The OAuth token.\"/>    <output name=\"OAuthRefreshToken\"              desc=\"The OAuth refresh token.\"/>    <output name=\"ExpiresIn\"                      desc=\"The remaining lifetime for the access token in seconds.\"/>  </rsb:info>    <rsb:set attr=\"operationName\"           value=\"GetOAuthAccessToken\" />    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">    <rsb:push item=\"out\"/>  </rsb:call>  </rsb:script>");
		// CallbackUrl is required and State has the same default as in GetOAuthAccessToken; the
		// single output is the URL to open in a browser.
		definitions.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\t  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Service Now authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to Service Now.\">\t\t    <input name=\"CallbackUrl\"        desc=\"The URL that Service Now will return to after the user has authorized your app.\" required=\"true\"/>    <input name=\"State\"              desc=\"An arbitrary string of your choosing that is returned to your app; a successful roundtrip of this string helps ensure that your app initiated the request.\" default=\"state\" />        <output name=\"URL\"               desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\"/>  </rsb:info>\t  <rsb:set attr=\"operationName\"           value=\"GetOAuthAuthorizationURL\" />\t    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">    <rsb:push item=\"out\"/>  </rsb:call>  </rsb:script>");
		// OAuthRefreshToken is both the required input and an output, so a caller can feed each
		// returned refresh token into the next call; like Items, the output is named toout.
		definitions.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with various ServiceNow services.\">    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned with the previous access token.\" required=\"true\" />    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from ServiceNow. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>  </rsb:info>  <rsb:set attr=\"operationName\"           value=\"RefreshOAuthAccessToken\" />    <rsb:call op=\"servicenowadoExecuteOperation\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call>\t</rsb:script>");
		// SubmitOrder declares no inputs and, like AddToCart, sets constraintType to insert before
		// the shared execute call.
		definitions.put("SUBMITORDER.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SubmitOrder\"  description=\"Checks out the user cart, based on the current check-out type (one-step or two-step).\">    <output name=\"Success\"      description=\"Whether or not the stored procedure was successful.\"/>  </rsb:info>  <rsb:set attr=\"operationName\"     value=\"SubmitOrder\" />  <rsb:set attr=\"constraintType\"    value=\"insert\"/>  <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">    <rsb:push item=\"out\"/>  </rsb:call></rsb:script>");
		// TableName and TableSysId are required; by their descriptions, the bytes come either from
		// LocalPath or from the Content stream marked streaminput, and FileName may be omitted
		// only when LocalPath is given.
		definitions.put("UPLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"UploadAttachment\" description=\"Upload a file as an attachment to a specified record.\">     <input   name=\"TableName\"           description=\"Name of the table to attach the file to.\"                                                                  required=\"true\"                        />     <input   name=\"TableSysId\"          description=\"Sys_id of the record in the table specified by TableName that you want to attach the file to.\"             required=\"true\"                        />     <input   name=\"FileName\"            description=\"Name to give the attachment including extension. FileName is optional only if LocalPath is specified.\"                                            />     <input   name=\"LocalPath\"           description=\"The local attachment path.\"                                                                                                                       />     <input   name=\"Content\"             description=\"Alternative to LocalPath. The InputStream to read the attachment bytes from.\"                                                streaminput=\"true\"   />     <output  name=\"SysId\"               description=\"Sys_id of the attachment file.\"                                                                                                                   />     <output  name=\"FileName\"            description=\"File name of the attachment.\"                                                                                                                     />     <output  name=\"TableSysId\"          description=\"Sys_id of the table associated with the attachment.\"                                                                                              />     <output  name=\"TableName\"           description=\"Name of the table to which the attachment is associated.\"                                                                                         />     <output  name=\"DownloadLink\"        description=\"Download URL of the attachment on the ServiceNow instance.\"                                                                                       />     <output  name=\"ContentType\"         description=\"Content-type of the associated attachment file, such as image or jpeg or application/x-shockwave-flash.\"                                          />     <output  name=\"SizeBytes\"           description=\"Size of the attachment in bytes.\"                                                                                                                 />     <output  name=\"ChunkSizeBytes\"      description=\"The chunk size in bytes.\"                                                                                                                         />     <output  name=\"Compressed\"          description=\"Flag that indicates whether the attachment file has been compressed.\"                                                                             />     <output  name=\"SizeCompressed\"      description=\"Size of the compressed attachment file in bytes. If the file is not compressed, empty.\"                                                           />     <output  name=\"SysTags\"             description=\"Any system tags associated with the attachment file.\"                                                                                             />     <output  name=\"ImageHeight\"         description=\"If an image file, the height of the image.\"                                                                                                       />     <output  name=\"ImageWidth\"          description=\"If an image file, the width of the image.\"                                                                                                        />     <output  name=\"AverageImageColor\"   description=\"If the attachment is an image, the sum of all colors.\"                                                                                            />     <output  name=\"SysModCount\"         description=\"Number of times the attachment file has been modified (uploaded to the instance).\"                                                                />     <output  name=\"Hash\"                description=\"The attachment's hash.\"                                                                                                                           />     <output  name=\"State\"               description=\"The attachment's current state.\"                                                                                                                  />     <output  name=\"SysUpdatedBy\"        description=\"Entity that last updated the attachment file.\"                                                                                                    />     <output  name=\"SysUpdatedOn\"        description=\"Date and time that the attachment file was last updated.\"                                                                                         />     <output  name=\"SysCreatedBy\"        description=\"Entity that originally created the attachment file.\"                                                                                              />     <output  name=\"SysCreatedOn\"        description=\"Date and time that the attachment file was initially saved to the instance.\"                                                                      />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"UploadAttachment\" />   <rsb:call op=\"servicenowadoExecuteOperation\" out=\"out\">     <rsb:push item=\"out\" />   </rsb:call> </rsb:script>");
		// This entry, SYS_CLEARMETADATACACHE and SYS_INSTALLTRIALLICENSE are marked
		// other:ishidden="true" with empty descriptions; this one and SYS_INSTALLTRIALLICENSE push
		// the same coreInstallLicense op and differ only in the inputs they declare.
		definitions.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
		// CacheType is restricted to the listed values (All, Tables, Views, TableColumns,
		// Procedures, ProcedureParameters), and Name narrows the clear to one table or procedure;
		// neither input is required.
		definitions.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>");
		definitions.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");

		// Marked other:isinternal, this entry has no method or call scripts at all; it only
		// declares the NextPageToken column, of size 255, tagged other:extension="api_call".
		definitions.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>");
	}

	/**
	 * After forConnection succeeds for a registered name, this field refers to the very table held
	 * in the registry, not a copy, so all instances for one connection share it; otherwise it
	 * keeps the empty table from the constructor.
	 */
	private Hashtable<String, String> definitions;

	/**
	 * Starting with an empty table means that every lookup method returns null, false or an empty
	 * array for an unregistered connection instead of failing on a null field.
	 */
	private ServiceDefinitions() {
		definitions = new Hashtable<String, String>();
	}

	/**
	 * Returns the script text stored under the given definition name for this instance's
	 * connection, or null when the key is null, empty or unknown.
	 */
	public String getDefinition(String key) {
		String res = null;
		// The null and empty check returns early because Hashtable.containsKey throws on a null
		// key; an empty name can never match, since every stored key is non-empty.
		if (key != null && key.length() > 0) {
			// Upper-casing makes the lookup case-insensitive; for example, "Sys_Tables.rsd"
			// becomes "SYS_TABLES.RSD" and matches the stored key.
			key = key.toUpperCase();
			// A missing key leaves res at null, which is the value callers and hasDefinition test
			// for.
			if (definitions.containsKey(key))
				res = definitions.get(key);
		}
		return res;
	}

	/**
	 * Because no null values can be stored, a non-null result means the normalized key is present;
	 * for example, "items.rsd" gives true, and null, "" or an unknown name give false.
	 */
	public boolean hasDefinition(String key) {
		return getDefinition(key) != null;
	}

	/**
	 * Returns the names exactly as stored, in upper case with their suffix; the order follows
	 * Hashtable enumeration, not the order of the puts, and an unregistered connection yields a
	 * zero-length array.
	 */
	public String[] getDefinitionNames() {
		Enumeration enu = definitions.keys();
		// The array is sized from the current count; the shared tables are written only in the
		// static initializer, so the enumeration yields exactly that many keys and fills every
		// slot.
		String[] res = new String[definitions.size()];
		int i = 0;
		while (enu.hasMoreElements()) {
			// The raw Enumeration returns Object, so each key is cast back to String, which the
			// table's declared key type guarantees.
			res[i++] = (String)enu.nextElement();
		}

		return res;
	}

	/**
	 * Equivalent to forConnection with the built-in name; each call creates a new instance, but
	 * every instance refers to the same registered table.
	 */
	public static ServiceDefinitions getDefault() throws FeedException {
		return forConnection("ServiceNow");
	}

	/**
	 * Checks the registry without building an instance; a null name throws NullPointerException
	 * from toUpperCase.
	 */
	public static boolean isRegistered(String name) {
		name = name.toUpperCase();
		return registry.containsKey(name);
	}

	/**
	 * Never returns null: a registered name gets an instance backed by the shared table, and any
	 * other name gets an instance whose lookups find nothing.
	 */
	public static ServiceDefinitions forConnection(String name) throws FeedException {
		// Normalizes to the same upper-case form used when registering, so any casing of a
		// registered name is found; a null name throws NullPointerException here.
		name = name.toUpperCase();
		// A fresh instance is created on every call, even for the same name; only the table it
		// refers to is shared.
		ServiceDefinitions res = new ServiceDefinitions();

		// The instance's empty table is replaced by the registered one, so its lookups read the
		// entries the static initializer stored.
		if (registry.containsKey(name)) {
			res.definitions = registry.get(name);
		} 
		return res;
	}	
}
