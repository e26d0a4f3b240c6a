package com.glide.communications;

import com.glide.communications.events.HTTPEvent;
import com.glide.communications.events.IHTTPEventWatcher;
import com.glide.outbound_http_log.DirectHTTPLogEvent;
import com.glide.outbound_http_log.HTTPLogLevel;
import com.glide.outbound_tracking.IOutboundUsageEventWatcher;
import com.glide.outbound_tracking.RequestUri;
import com.glide.script.api.GlideScriptable;
import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperties;
import com.glide.util.GlideProperty;
import com.glide.util.HTTPUtil;
import com.glide.util.IProperties;
import com.glide.util.IURIChecker;
import com.glide.util.Log;
import com.glide.util.StopWatch;
import com.glide.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.ProtocolException;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

@GlideScriptable(name = "GlideHTTPClient")
public class HTTPClient extends HttpClient implements IProperties, IHTTPConstants {
     // If different calling application needs to identify where the request come from inside common communication that shares by web and mid-tier server
    private static final String X_SNC_INSTANCE = "X-SNC-INTEGRATION-SOURCE";

    // Registry being used to load HTTP protocols profiles
    private static final String PROTOCOL_REGISTRY_CLASS = "com.glide.sys.security.HTTPProtocolProfileRegistry";

    private static String logPrefix = HTTPClient.class.getSimpleName() + ": ";

    private final boolean fLogRedirect = GlideProperties.getBoolean(GLIDE_HTTP_LOG_REDIRECT);

    private boolean fFollowRedirect = true;

    /**
     * Read once when the class loads. Each client copies it into fMaxRedirects at construction, so
     * setMaxRedirects changes only that client.
     */
    public static int MAX_HTTP_REDIRECTS = GlideProperties.getInt(GLIDE_HTTP_MAX_REDIRECTS);

    /*
     * When set, redirects are not followed by the library but by handleRedirection, which builds the redirect URI
     * keeping the authentication.
     */
    public final boolean fRedirectsWithAuth = GlideProperties.getBoolean(GLIDE_REDIRECT_WITH_AUTH);

    private String fURL;

    private String fErrorMessage;

    private String fErrorBody;

    private int fRedirectCount;

    private int fMaxRedirects = MAX_HTTP_REDIRECTS;

    private int fError;

    private long fResponseTime;

    private int fLastStatus;

    protected boolean fQuiet;

    private boolean fOutboundUsageWatcherDisabled;

    private final boolean fDebug = GlideProperties.getBoolean(GLIDE_HTTP_LOG_DEBUG);

    private HTTPLogLevel fHTTPLogLevel;

    /**
     * Cookie Cache used to authenticate SOAM request included with HTTP request. If set, the HTTP request could be
     * authenticated without credentials if credentials were authenticated with another HTTP request in a past.
     */
    private IHttpCookieCache fHttpCookieCache;

    /**
     * Listeners and watchers are static and shared by every client.
     */
    private static IHTTPListener fListener;

    private static IHTTPEventWatcher fEventWatcher;

    private static IOutboundUsageEventWatcher fOutboundUsageWatcher;

    // Timeouts for default HTTP Client.
    static final int TIMEOUT_DEFAULT_MS = 175000;

    static final int CONNECTION_TIMEOUT_DEFAULT_MS = 10000;

    static final int TIMEOUT_MIN_MS = 5000;

    static final int TIMEOUT_MAX_MS = 1800000;

    private static final GlideProperty fInstanceID = new GlideProperty("instance_id");

    private static IURIChecker fURIChecker;

    @GlideScriptable
    public HTTPClient() {
        super(HTTPConnectionManager.getInstance());
        initialize();
    }

    /**
     * Set Cookie Cache to authenticate SOAM request
     *
     * @param cookieCache
     */
    public void setHttpCookieCache(IHttpCookieCache cookieCache) {
        fHttpCookieCache = cookieCache;
    }

    public static void setHTTPListener(IHTTPListener listener) {
        fListener = listener;
    }

    public static void setHTTPEventWatcher(IHTTPEventWatcher watcher) {
        fEventWatcher = watcher;
    }

    public static void setOutboundUsageWatcher(IOutboundUsageEventWatcher outboundUsageWatcher) {
        fOutboundUsageWatcher = outboundUsageWatcher;
    }

    private void initialize() {
        setupDefaultProxy();

        // Read with a default of 175 s and bounds of 5 s to 30 min.
        BoundedIntProperty socketTimeout = new BoundedIntProperty("glide.http.timeout", TIMEOUT_DEFAULT_MS,
                TIMEOUT_MIN_MS, TIMEOUT_MAX_MS);
        BoundedIntProperty connectionTimeout = new BoundedIntProperty("glide.http.connection_timeout",
                CONNECTION_TIMEOUT_DEFAULT_MS, TIMEOUT_MIN_MS, TIMEOUT_MAX_MS);
        setHttpTimeout(socketTimeout.getInt(), connectionTimeout.getInt());

        // Must run before the credential setup below, because those methods write into getState().
        // A fresh state per client keeps credentials and cookies separate between clients.
        setState(new HttpState());
        setupDefaultProxyUsernamePassword();
        // Runs after the username/password setup and uses the same AuthScope.ANY, so NTLM
        // credentials replace plain proxy credentials when both are configured.
        setupDefaultNTLM();

        getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        getParams().setParameter(HttpMethodParams.SINGLE_COOKIE_HEADER, Boolean.TRUE);

        // Register any additional protocols that should be supported for HTTPS.
        registerProtocols();
    }

    public static void registerProtocols() {
        try {
            // If this factory class is missing, ClassNotFoundException ends registration before
            // registerOtherProtocols runs. Protocol registration is global, and it is repeated
            // each time a client is constructed.
            registerProtocol(HTTPS, DEFAULT_SSL_SOCKET_FACTORY, 443);
            registerOtherProtocols();
        } catch (ClassNotFoundException e) {
            // Protocol classes are not available, nothing to register
        } catch (Exception e) {
            Log.warn("Exception registering protocols, " + e);
        }
    }

    private static void registerOtherProtocols() throws Exception {
        Class klazz = Class.forName(PROTOCOL_REGISTRY_CLASS);
        Method loadMethod = klazz.getMethod("load");
        // The null target requires load to be a static method.
        loadMethod.invoke(null);
    }

    public static void registerProtocol(String protocol, String socketFactoryClass, int port)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class klazz = Class.forName(socketFactoryClass);
        ProtocolSocketFactory sFactory = (ProtocolSocketFactory) klazz.newInstance();
        Protocol easyhttps = new Protocol(protocol, sFactory, port);
        Protocol.registerProtocol(protocol, easyhttps);
    }

    @GlideScriptable
    public void setBasicAuth(String userName, String password) {
        // An empty username leaves any earlier credentials in place.
        if (StringUtil.nil(userName)) {
            return;
        }

        // Setup HttpClient to use basic authentication
        getParams().setAuthenticationPreemptive(true);
        getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
    }

    /**
     * Default maximum time intervals for a connection and a socket to timeout. Note that the time interval is set
     * between the HTTP client sends to the server, but right before receiving data from the server.
     *
     * @param timeout maximum time interval to timeout
     */
    @GlideScriptable
    public void setHttpTimeout(int timeout) {
        setHttpTimeout(timeout, timeout);
    }

    /**
     * maximum time interval for the connection and socket to timeout respectively. Note that the time interval is set
     * between the HTTP client sends to the server, but right before receiving data from the server.
     *
     * @param socketTimeout maximum tiem interval for socket to timeout
     * @param connectionTimeout maximum time interval for connection to timeout
     */
    public void setHttpTimeout(int socketTimeout, int connectionTimeout) {
        // The connection timeout is stored on this client's parameters, and the shared connection
        // manager applies it to each connection this client takes.
        getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout);
        getParams().setSoTimeout(socketTimeout);
    }

    /**
     * Maximum time interval to establish a connection to the server.
     *
     * @param timeout maximum time interval for connection to timeout
     */
    public void setHttpConnectTimeoutMillisecs(int timeout) {
        getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);
    }

    /**
     * Maximum time interval between the HTTP client sends to the server, but right before receiving data from the
     * server.
     *
     * @param timeout maximum tiem interval for socket to timeout
     */
    public void setHttpSocketTimeoutMillisecs(int timeout) {
        getParams().setSoTimeout(timeout);
    }

    @GlideScriptable
    public void setupProxy(String host, String port) {
        // An empty port means 80. A non-numeric port throws NumberFormatException.
        int p = StringUtil.nil(port) ? 80 : Integer.parseInt(port);
        setupProxy(host, p);
    }

    /*
     * This will setup the proxy for the HTTP connections of this client.
     */
    public void setupProxy(String host, int port) {
        if (StringUtil.nil(host)) {
            return;
        }

        logDebug("setting up default http proxy %s:%d", host, port);
        host = getAcceptableHostname(host);
        getHostConfiguration().setProxyHost(new ProxyHost(host, port));
    }

    public void setupProxy(ProxyHostConfig config) {
        if (config == null || !config.useProxy()) {
            return;
        }

        setupProxy(config.getProxyHost(), config.getProxyPort());
        if (StringUtil.notNil(config.getProxyUser()) && StringUtil.notNil(config.getProxyPass())) {
            setupProxyUsernamePassword(config.getProxyUser(), config.getProxyPass());
        }
    }

    /* Check if the host matches any host address in a list from "glide.http.proxy_bypass_list" property
     * @param hostAddress
     * @return true if host address matches any address in list
     *          false if host address does not match any address in list or "glide.http.proxy_bypass_list" property is not specified
     */
    protected boolean isHostBypassProxy(String hostAddress) {
        String host = getAcceptableHostname(hostAddress);

        String bypassList = GlideProperties.get(GLIDE_HTTP_PROXY_BYPASSLIST);
        // host is null only when hostAddress was null.
        if (host == null || bypassList == null) {
            return false;
        }

        // Patterns are separated by semicolons, and the first match wins.
        String[] list = bypassList.split(BYPASS_LIST_DELIMITER);
        for (String pattern : list) {
            try {
                if (!HTTPUtil.hostAddressMatch(host, pattern)) {
                    continue;
                }

                logDebug("Match bypass proxy list, host: %s, bypass pattern: %s", host, pattern);
                return true;
            } catch (IllegalArgumentException e) {
                // Don't let an invalid pattern stop rest of check, just log it so that admin can see there is problem with the pattern
                Log.warn(e);
            }
        }
        return false;
    }

    private String getAcceptableHostname(String host) {
        if (host != null) {
            // remove the http:// or https:// from the host for compatibility
            // reasons
            if (host.startsWith("http://")) {
                host = host.substring(7);
            }
            if (host.startsWith("https://")) {
                host = host.substring(8);
            }
        }
        return host;
    }

    protected void setupDefaultProxyUsernamePassword() {
        String proxyUserName = GlideProperties.get(GLIDE_HTTP_PROXY_USERNAME);
        String proxyPassword = GlideProperties.get(GLIDE_HTTP_PROXY_PASSWORD);
        setupProxyUsernamePassword(proxyUserName, proxyPassword);
    }

    public void setupProxyUsernamePassword(String proxyUserName, String proxyPassword) {
        // The password may be empty, but the username is required.
        if (StringUtil.nil(proxyUserName)) {
            return;
        }

        getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(proxyUserName, proxyPassword));
    }

    protected void setupDefaultNTLM() {
        String ntUserName = GlideProperties.get(GLIDE_HTTP_PROXY_NTUSERNAME);
        String ntPassword = GlideProperties.get(GLIDE_HTTP_PROXY_NTPASSWORD);
        String ntHost = GlideProperties.get(GLIDE_HTTP_PROXY_NTHOST);
        String ntDomain = GlideProperties.get(GLIDE_HTTP_PROXY_NTDOMAIN);
        setupNTLM(ntUserName, ntPassword, ntHost, ntDomain);
    }

    public void setupNTLM(String ntUserName, String ntPassword, String ntHost, String ntDomain) {
        if (StringUtil.nil(ntUserName)) {
            return;
        }
        Log.info(logPrefix + "setting up NTLM credential.");

        NTCredentials ntCred = new NTCredentials(ntUserName, ntPassword, ntHost, ntDomain);
        getState().setProxyCredentials(AuthScope.ANY, ntCred);
    }

    protected void setupDefaultProxy() {
        String host = GlideProperties.get(GLIDE_HTTP_PROXY_HOST);
        int port = GlideProperties.getInt(GLIDE_HTTP_PROXY_PORT, 80);
        setupProxy(host, port);
    }

    public void setURL(String url) {
        fURL = url;
    }

    public String getURL() {
        return fURL;
    }

    public static void setURIChecker(IURIChecker checker) {
        fURIChecker = checker;
    }

    @GlideScriptable
    public int executeMethod(org.apache.commons.httpclient.HttpMethod method) throws IOException, HttpException {

        // The cookie cache is used only when a cache is set and a username/password credential is
        // stored under AuthScope.ANY. In every other case the request is sent once, in the normal
        // way.
        if (fHttpCookieCache == null) {
            return doExecute(method);
        }

        HttpState httpState = getState();
        String userName = extractUserName(httpState);
        if (StringUtil.nil(userName)) {
            return doExecute(method);
        }

        String key = fHttpCookieCache.calculateKey(method, userName);

        // The temporary state holds only cached cookies and proxy credentials, with no user
        // credentials. A 401 or 403 here falls through to a second attempt that sends the
        // basic-auth credentials.
        HttpState tmpState = createCredentiallessHttpState(key);
        if (tmpState != null) {
            int statusCode = doExecute(method, tmpState);
            logDebug("Http method executed using cached cookie (status code = %d)", statusCode);
            if (isUserAuthorized(statusCode)) {
                fHttpCookieCache.saveCookies(key, tmpState.getCookies());
                return statusCode;
            }
            // if unauthorized cancel response
            method.releaseConnection();
        }

        int statusCode = doExecute(method);
        logDebug("Http method executed using basic auth credentials (status code = %d)", statusCode);
        if (isUserAuthorized(statusCode)) {
            fHttpCookieCache.saveCookies(key, httpState.getCookies());
        } else {
            // A 401 or 403 even with credentials drops the cached cookies for this key.
            fHttpCookieCache.removeCookies(key);
        }
        return statusCode;
    }

    private boolean isUserAuthorized(int statusCode) {
        // Every status other than 401 and 403 counts as authorized, including 5xx and redirects,
        // so their cookies get cached.
        return statusCode != HttpServletResponse.SC_UNAUTHORIZED && statusCode != HttpServletResponse.SC_FORBIDDEN;
    }

    private String extractUserName(HttpState state) {
        if (state == null) {
            return null;
        }

        Credentials credentials = state.getCredentials(AuthScope.ANY);
        return (credentials instanceof UsernamePasswordCredentials)
                ? ((UsernamePasswordCredentials) credentials).getUserName() : null;
    }

    private HttpState createCredentiallessHttpState(String key) {
        if (fHttpCookieCache == null) {
            return null;
        }

        Cookie[] cookies = fHttpCookieCache.getCookies(key);
        if (cookies == null || cookies.length == 0) {
            return null;
        }

        HttpState state = new HttpState();
        state.addCookies(cookies);
        // proxy credentials need to be included
        Credentials proxyCred = getState().getProxyCredentials(AuthScope.ANY);
        if (proxyCred != null) {
            state.setProxyCredentials(AuthScope.ANY, proxyCred);
        }
        return state;
    }

    int doExecute(org.apache.commons.httpclient.HttpMethod method) throws IOException, HttpException {
        return doExecute(method, null);
    }

    int doExecute(org.apache.commons.httpclient.HttpMethod method, HttpState state) throws IOException, HttpException {
        if (fListener != null) {
            fListener.notify(method, true);
        }

        String instanceId = fInstanceID.getValue();
        if (StringUtil.notNil(instanceId)) {
            // Set only when an instance id is configured, once however often the method runs.
            method.setRequestHeader(X_SNC_INSTANCE, instanceId);
        }

        URI uri = method.getURI();

        logDebug("sending request to %s", uri.toString());
        logHeaderInformation(method);

        StopWatch timer = new StopWatch();
        /*
         * execute the method.
         */
        String errorMessage = null;
        try {
            if (fURIChecker != null) {
                fURIChecker.validateURI(uri);
            }

            // When redirects keep authentication, automatic redirect following is disabled so that
            // handleRedirection follows them instead
            if (fRedirectsWithAuth) {
                method.setFollowRedirects(false);
            }
            if (isHostBypassProxy(method.getURI().getHost())) {
                // A fresh HostConfiguration carries no proxy, so hosts on the bypass list are
                // reached directly. Passing null makes the library use this client's own host
                // configuration, which includes the proxy. A null state means the client's own
                // HttpState.
                fLastStatus = executeMethod(new HostConfiguration(), method, state);
            } else {
                fLastStatus = executeMethod(null, method, state);
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            // The redirect chain ends here, so the next request starts counting from zero.
            fRedirectCount = 0;
            // The precise rethrow lets this method declare only IOException and HttpException.
            // fLastStatus keeps its previous value when this happens.
            throw e;
        } finally {
            // Runs on failure too, so the watcher gets the timing and the error message. The time
            // includes the URI check.
            fResponseTime = timer.getTime();

            if (shouldHttpClientNotifyWatcher()) {
                notifyWatcher(new DirectHTTPLogEvent.Builder().logLevel(getHTTPLogLevel()).httpMethod(method)
                        .uri(uri).responseTime(fResponseTime).error(errorMessage).build());
            }

            // Runs for every hop of a redirect chain, and also when the URI check rejected the
            // request.
            notifyOutboundWatcher(uri);
        }

        logDebug("receive response in %d milliseconds.", fResponseTime);

        if (fListener != null) {
            fListener.notify(method, false);
        }

        // Follow 301, 302 and 307 redirects
        if (fLastStatus == HttpServletResponse.SC_MOVED_PERMANENTLY || fLastStatus == HttpServletResponse.SC_MOVED_TEMPORARILY
                || fLastStatus == HttpServletResponse.SC_TEMPORARY_REDIRECT) {
            fLastStatus = handleRedirection(method, state, fLastStatus);
        }

        // Reached only after any nested handleRedirection has returned, so the count keeps growing
        // across every hop of one redirect chain and goes back to zero once the whole chain
        // unwinds. With fMaxRedirects at 3, the fourth hop returns 400. If an exception is thrown,
        // the catch above resets the count instead.
        fRedirectCount = 0;

        return fLastStatus;
    }

    public long getResponseTime() {
        return fResponseTime;
    }

    protected boolean shouldHttpClientNotifyWatcher() {
        return fEventWatcher != null;
    }

    protected void notifyWatcher(HTTPEvent event) {
        if (fEventWatcher != null) {
            fEventWatcher.watch(event);
        }
    }

    protected void notifyOutboundWatcher(URI uri) {
        if (fOutboundUsageWatcher != null && !fOutboundUsageWatcherDisabled) {
            fOutboundUsageWatcher.watch(RequestUri.buildFromURI(uri));
        }
    }

    /*
     * Stops this client from notifying the outbound usage watcher.
     */
    protected void disableOutboundWatcher() {
        fOutboundUsageWatcherDisabled = true;
    }

    protected int handleRedirection(org.apache.commons.httpclient.HttpMethod method, HttpState state, int status)
            throws URIException, IOException, HttpException {

        // do not follow redirect, just return status
        if (!fFollowRedirect) {
            // When redirects are not followed, the count is not touched and the 3xx response stays
            // on the method.
            return status;
        }

        fRedirectCount++;

        // The limit is checked before the location is read, so the response of the last allowed
        // hop is replaced by 400.
        if (fRedirectCount > fMaxRedirects) {
            Log.error("Maximum URL redirection limit " + fMaxRedirects + " exceeded, stopping");
            return HttpServletResponse.SC_BAD_REQUEST;
        }

        URI uri;
        Header locationHeader = method.getResponseHeader(LOCATION);
        if (fRedirectsWithAuth) {
            uri = HTTPUtil.buildRedirectUriWithAuth(method, locationHeader, getParams());
            // If null, the redirect location is invalid so return the original status
            if (uri == null) {
                // An invalid redirect location is not an error. The caller simply sees the
                // redirect status.
                return status;
            }
        } else {
            if (locationHeader == null) {
                Log.error("HTTPClient got " + status + " but no 'location' header");
                // A redirect without a location header is reported as 400, not as the original
                // redirect status.
                return HttpServletResponse.SC_BAD_REQUEST;
            }

            String redirectLocation = locationHeader.getValue();

            if (fLogRedirect) {
                String mURL = method.getURI().toString();
                Log.info("HTTP " + status + ", Location: " + mURL + ", Redirecting: " + redirectLocation);
            }
            uri = new URI(redirectLocation, false);
        }
        // Set the authentication to non-preemptive so that the transaction could review the 401 answer from
        // the server and resend new tokens if necessary.
        getParams().setAuthenticationPreemptive(false);
        method.setURI(uri);
        // Frees the connection held by the redirect response before the same method runs again.
        // The nested doExecute repeats the URI check, the listener and watcher notifications, and
        // the instance header for each hop.
        method.releaseConnection();

        return doExecute(method, state);
    }

    public void setMaxRedirects(int maxRedirects) {
        fMaxRedirects = maxRedirects;
    }

    @GlideScriptable
    public void setFollowRedirect(boolean followRedirect) {
        fFollowRedirect = followRedirect;
    }

    public boolean getFollowRedirect() {
        return fFollowRedirect;
    }

    protected boolean haveError(org.apache.commons.httpclient.HttpMethod m) {
        int statusCode = m.getStatusCode();

        // Only 200 counts as success, so 201, 204 and any 3xx response left unfollowed are all
        // recorded as errors.
        if (statusCode == HttpServletResponse.SC_OK) {
            return false;
        }

        if (statusCode == HttpServletResponse.SC_UNAUTHORIZED) {
            setError(E_BAD_AUTH, "Method failed: (" + getURL() + ") with code: " + statusCode
                    + " - Invalid username/password combo");
        } else if (statusCode == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            setError(E_SOAP_FAULT, "Method failed: (" + getURL() + ") with code: " + statusCode + " - SOAP Fault");
        } else if (statusCode == HttpServletResponse.SC_REQUEST_TIMEOUT) {
            setError(E_CONNECTION_ERROR, "Request timeout: " + statusCode);
        } else {
            setError(E_CONNECTION_ERROR, "Method failed: (" + getURL() + ") with code: " + statusCode);
        }

        try {
            // If the body cannot be read, the error body keeps whatever value it had before.
            setErrorBody(m.getResponseBodyAsString());
        } catch (IOException e) {
            Log.warn("Exception while reading response body" + e.getMessage());
        }

        return true;
    }

    protected void setError(int code, String message) {
        fError = code;
        fErrorMessage = message;
        if (!fQuiet) {
            Log.warn(message);
        }
    }

    protected void setErrorBody(String message) {
        fErrorBody = message;
    }

    protected void clearError() {
        fError = E_NONE;
        fErrorMessage = null;
    }

    protected void setErrorMesssage(String title, Exception e) {
        fErrorMessage = title + ": " + e.getMessage();
        fError = E_CONNECTION_ERROR;
    }

    protected void setError(Throwable e) {
        // The order matters. ConnectException and NoRouteToHostException are both
        // SocketExceptions, and a "connect timed out" SocketTimeoutException must be classed as a
        // connect failure before the plain socket-timeout branch is tried.
        if (isCannotConnectError(e)) {
            if (fURL == null) {
                setError(E_CONNECTION_ERROR, e.toString());
            } else {
                setError(E_CONNECTION_ERROR, e.toString() + " when posting to " + fURL);
            }
        } else if (e instanceof UnknownHostException) {
            setError(E_CONNECTION_ERROR, E_UNKNOWN_HOST);
        } else if (e instanceof NoHttpResponseException) {
            setError(E_CONNECTION_ERROR, E_NO_RESPONSE_FROM_HOST);
        } else if (e instanceof NoRouteToHostException) {
            setError(E_CONNECTION_ERROR, E_NO_ROUTE_TO_HOST);
        } else if (e instanceof SocketTimeoutException) {
            setError(E_CONNECTION_ERROR, E_SOCKET_TIMEOUT);
        } else if (e instanceof SocketException) {
            setError(E_CONNECTION_ERROR, E_SOCKET_ERROR);
        } else if (e instanceof OutOfMemoryError) {
            setError(E_OOM_ERROR, "OutOfMemoryError: " + e.getMessage());
        } else if (e instanceof ProtocolException) {
            setError(E_PROTOCOL_ERROR, E_PROTOCOL_ERROR_MSG_PREFIX + e.getMessage());
        } else {
            setError(E_CONNECTION_ERROR, e.toString());
        }

        logDebug(e);
    }

    private boolean isCannotConnectError(Throwable e) {
        // errors raised when the host cannot be connected to
        if (e instanceof ConnectException || e instanceof ConnectTimeoutException) {
            return true;
        }

        // a connect timeout can also surface as a socket timeout
        if (e instanceof SocketTimeoutException) {
            // Only this exact message counts as a connect failure. Other socket timeouts are
            // reported as "Socket timeout".
            if (!StringUtil.nil(e.getMessage()) && e.getMessage().equals("connect timed out")) {
                return true;
            }
        }

        return false;
    }

    public int getLastStatus() {
        return fLastStatus;
    }

    public int getError() {
        return fError;
    }

    public String getErrorBody() {
        return fErrorBody;
    }

    public boolean isBadAuth() {
        return fError == E_BAD_AUTH;
    }

    public boolean haveError() {
        return fError > 0;
    }

    @GlideScriptable
    public String getErrorMessage() {
        return fErrorMessage;
    }

    public void setQuiet(boolean quiet) {
        fQuiet = quiet;
    }

    private void logDebug(String format, Object... arguments) {
        if (fDebug) {
            Log.debug(logPrefix + String.format(format, arguments));
        }
    }

    private void logDebug(Throwable e) {
        // Logged at warn level, but only when debug logging is on.
        if (fDebug) {
            Log.warn(e);
        }
    }

    private void logHeaderInformation(org.apache.commons.httpclient.HttpMethod method) {
        if (!fDebug) {
            return;
        }
        Log.debug("Header information for outgoing Request: ");
        Header[] headers = method.getRequestHeaders();
        StringBuilder sb = new StringBuilder();
        for (Header header : headers) {
            // Credentials in the Authorization and Proxy-Authorization headers are kept out of the
            // debug log. The other entries are appended with no separator.
            if (!header.getName().equalsIgnoreCase("Authorization")
                    && !header.getName().equalsIgnoreCase("Proxy-Authorization")) {
                sb.append("Header Name: " + header.getName() + " Value: " + header.getValue());
            }
        }
        Log.debug(sb.toString());
    }

    public static IHTTPEventWatcher getHTTPEventWatcher() {
        return fEventWatcher;
    }

    @GlideScriptable
    public void setLogLevel(String logLevel) {
        setHTTPLogLevel(HTTPLogLevel.get(logLevel));
    }

    public void setHTTPLogLevel(HTTPLogLevel logLevel) {
        fHTTPLogLevel = logLevel;
    }

    public HTTPLogLevel getHTTPLogLevel() {
        return fHTTPLogLevel;
    }

    protected IOutboundUsageEventWatcher getOutboundUsageWatcher() {
        return fOutboundUsageWatcher;
    }
}
