/*
 * A BaseRequest subclass that adds authorization, maps HTTP failures to specific exceptions, and
 * builds a JSON-parsing RequestBuilder. init reads the logger from config before the base
 * initialization runs. buildResponse configures the parser with the JSON path and aggregates from
 * config, and registers this object as its handler. onHeader stores the X-Total-Count header in
 * totalCount, which getTotalCount returns.
 */
package BeldeNo;

import java.util.Hashtable;

public class RestRequest extends BaseRequest {
    private int totalCount = 0;
    private Logger logger;

    /**
     * Stores config only; the logger stays null until init runs.
     */
    public RestRequest(Config config) throws FeedException {
        this.config = config;
    }

    public RestRequest(Config config, Response response){
        super(config, response);
    }

    @Override
    public void init(Config config) throws FeedException {
        // The logger is read before super.init so it is in place for base initialization. A null
        // value makes logError do nothing.
        logger = (Logger)config.getObject("logger");
        super.init(config);
    }

    @Override
    public void handleError(Exception ex) throws FeedException {
        String type = config.getString("requesttype");
        String content = result.getBody();

        // Only GET requests get the 404/401 mapping; other request types fall through to the JSON
        // check and the base handler.
        if (type != null && type.equals("GET")){
            // A 404 status, or a body containing "No Record found", becomes NoRecordException.
            if ((httpResponse.getStatusCode() == 404) || ((content != null) && content.contains("No Record found"))){
                throw new NoRecordException("No Record found");
            }
            else if (httpResponse.getStatusCode() == 401) {
                String authToken = config.getString("token");
                // A 401 becomes OauthRefreshException only when a token is set and the
                // connection's initiateOauth value is one of "refresh" or "getandrefresh".
                // Otherwise it is a plain FeedException with code "401".
                if (!StringUtil.isNullOrEmpty(authToken) && StringUtil.contains(new String[] {"refresh", "getandrefresh"}, ((Connection)config.getObject("connection")).get("initiateOauth"), true)) {
                    throw new OauthRefreshException("401", StringUtil.getErrorMessage(ex));
                }
                throw new FeedException("401", StringUtil.getErrorMessage(ex));
            }
        }

        // An exception whose message contains the formatted JSON parse-failure text is reported as
        // a 500 that points to a hibernated instance or a bad server response.
        if (ex != null && StringUtil.getErrorMessage(ex).contains(StringUtil.format("{0} Expected json, but could not parse the response.", "Invalid JSON markup."))) {
            throw new FeedException("500", "Your instance may be hibernated or there is a problem with the server response. Sign in to the Developer Site to activate the instance or check the logfile for further information.");
        }

        // Anything not matched above goes to the base class handling.
        super.handleError(ex);
    }


    @Override
    public void applyAuth() throws FeedException {
        // Precedence: a bearer token wins. Next, SSO applies when usesso is true (default false)
        // and an X-UserToken header is already present. Then Basic auth, which needs both user and
        // password; when neither branch fits, a 500 asks for an OAuth token.
        String token = config.getString("token");
        String user = config.getString("user");
        String password = config.getString("password");
        if (!StringUtil.isNullOrEmpty(token)) {
            request.setAuthorization("Bearer " + token);
        }
        else if (StringUtil.toBoolean(config.getString("usesso"), false) && request.getHeaders().containsKey("X-UserToken")) {
            request.setUserToken("none");
        }
        else if (StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(password)) {
            throw new FeedException("500", "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
        }
        else {
            // For example, user "a" and password "b" give "Basic " followed by the Base64 of
            // "a:b".
            request.setAuthorization("Basic " + StringUtil.encodeBase64(user + ":" + password));
        }
    }

    @Override
    public Response buildResponse() throws FeedException {
        RequestBuilder builder = new RequestBuilder(config, false);
        builder.parser.setEnabled(true);
        builder.parser.setHandler(this);
        // Only the single jsonPath entry from config is added as a path.
        builder.paths.add(config.getString("jsonPath"));
        // Aggregates are set on the parser before prepare and execute run.
        addAggregates(builder);
        builder.prepare();
        builder.execute();
        // The builder itself is returned as the Response.
        return builder;

    }

    /**
     * Pairs each aggregatexpaths entry with the aggregatenames entry at the same position, both
     * lowercased. A repeated path keeps the name put last.
     */
    private void addAggregates(RequestBuilder builder ) throws FeedException {
        Hashtable nodeMap = new Hashtable();
        for (int i = 0; i < config.getCount("aggregatexpaths"); i++) {
            nodeMap.put(config.getString("aggregatexpaths", i).toLowerCase(), config.getString("aggregatenames", i).toLowerCase());
        }
        builder.parser.setAggregates(nodeMap);
    }

    @Override
    public void onHeader(String name, String value) {
        try {
            // The header name is compared case-insensitively. If toInt throws FeedException, the
            // error is logged at level 1 and totalCount keeps its previous value.
            if (StringUtil.equalsIgnoreCase(name, "X-Total-Count")) {
                totalCount = StringUtil.toInt(value);
            }
        } catch (FeedException ex) {
            logError(ex);
        }

    }

    private void logError(Throwable ex) {
        if (logger != null) {
            logger.log(1, Messages.GENERIC_ERROR, ex);
        }
    }

    public int getTotalCount() {
        return totalCount;
    }
}
