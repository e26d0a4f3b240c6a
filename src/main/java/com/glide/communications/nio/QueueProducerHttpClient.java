/*
 * Sends HTTP requests through one shared asynchronous client and delivers each outcome to a
 * caller-supplied BlockingQueue instead of returning it. get creates the instance on first use.
 * execute sets per-request timeouts, creates an AsyncHTTPEvent and submits the request. The
 * callback built by makeCallback then records the result on the event, passes an AsyncHttpResponse
 * through the response handler and offers it to the queue. Failures, cancellations and submission
 * errors take the same path as successes, each tagged with the caller's token.
 */
package com.glide.communications.nio;

import com.glide.caller.ICallable;
import com.glide.communications.GlideSSLProtocolSocketFactory;
import com.glide.communications.events.AsyncHTTPEvent;
import com.glide.outbound_http_log.HTTPLogLevel;
import com.glide.util.BoundedIntProperty;
import com.glide.util.GlideProperties;
import com.glide.util.Log;
import com.glide.util.StopWatch;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.function.UnaryOperator;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.AbstractMultiworkerIOReactor;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.ExceptionEvent;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.conn.NoopIOSessionStrategy;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;

/**
 * A convenient wrapper around the async HTTP client facilities in httpclient
 */
public class QueueProducerHttpClient {
    /** Workers in the HTTPClient. Default is 30 */
    public static final String GLIDE_HTTPASYNC_MAX_PER_ROUTE = "glide.http.async.max_per_route";
    /** Workers in the HTTPClient. Default is 90 */
    public static final String GLIDE_HTTPASYNC_MAX_TOTAL = "glide.http.async.max_total";
    private static final int DEFAULT_MAX_PER_ROUTE = 30;

    /**
     * Lazily created singleton, volatile so that the unlocked read in get sees a fully constructed
     * instance.
     */
    private static volatile QueueProducerHttpClient INSTANCE = null;
    /**
     * Read once at class load; with the defaults of 90 total and 30 per route, three hosts can
     * each use their full per-route share before the total limit is reached.
     */
    private static final int MAX_CONNECTIONS_PER_ROUTE;
    private static final int MAX_CONNECTIONS_TOTAL;

    private static final int TIMEOUT_DEFAULT_MS = 175000;
    private static final int CONNECTION_TIMEOUT_DEFAULT_MS = 10000;
    private static final int TIMEOUT_MIN_MS = 5000;
    private static final int TIMEOUT_MAX_MS = (30 * 60 * 1000); // 30 minutes

    static {
        // glide.http.async config properties:
        // glide.http.async.max_per_route - Workers in the HTTPClient. Default is 30.
        // glide.http.async.max_total - Workers in the HTTPClient. Default is 90
        MAX_CONNECTIONS_PER_ROUTE = GlideProperties.getInt(GLIDE_HTTPASYNC_MAX_PER_ROUTE, DEFAULT_MAX_PER_ROUTE);
        MAX_CONNECTIONS_TOTAL = GlideProperties.getInt(GLIDE_HTTPASYNC_MAX_TOTAL, 90);
    }
    /**
     * Socket timeout used by the three-argument execute, read per instance from glide.http.timeout
     * with a 175000 ms default and the 5000 ms and 1,800,000 ms limits passed to
     * BoundedIntProperty.
     */
    private int fDefaultSocketTimeout =
            new BoundedIntProperty("glide.http.timeout", TIMEOUT_DEFAULT_MS, TIMEOUT_MIN_MS, TIMEOUT_MAX_MS).getInt();

    /**
     * Used both as the connect timeout and as the wait for a pooled connection, so with the 10000
     * ms default a request may wait 10 s for a slot and another 10 s to connect.
     */
    private int fConnectTimeout =
            new BoundedIntProperty("glide.http.connection_timeout", CONNECTION_TIMEOUT_DEFAULT_MS, TIMEOUT_MIN_MS, TIMEOUT_MAX_MS).getInt();

    private ConnectingIOReactor fReactor;
    private CloseableHttpAsyncClient fClient;
    /**
     * Applied to every AsyncHttpResponse before queuing; its return value, not the original, is
     * what goes on the queue and what discard is called on.
     */
    private UnaryOperator<AsyncHttpResponse> fResponseHandler;
    private HTTPLogLevel fHTTPLogLevel = HTTPLogLevel.BASIC;

    /**
     * Bound to the reactor in the constructor and called only when submission fails, to log the
     * reactor's recorded exceptions.
     */
    private final ICallable<List<ExceptionEvent>, Throwable> fIOReactorGetAuditLog;


    QueueProducerHttpClient(ThreadFactory threadCreator, UnaryOperator<AsyncHttpResponse> transformToToken) {
        try {
            fReactor = new DefaultConnectingIOReactor(IOReactorConfig.custom().setIoThreadCount(1).build(), threadCreator);
            fIOReactorGetAuditLog = ((AbstractMultiworkerIOReactor) fReactor)::getAuditLog;
        }
        catch (IOReactorException e) {
            // The cause is logged separately before the rethrow, so construction fails outright
            // and INSTANCE stays null.
            if (null != e.getCause()) Log.errorNoBroadcast("Unexpected exception initializing HTTP client", e.getCause());
            throw new RuntimeException("Unexpected I/O exception initializing HTTP client", e);
        }
        fResponseHandler = transformToToken;
        Registry<SchemeIOSessionStrategy> reg = RegistryBuilder.<SchemeIOSessionStrategy>create()
                .register("http", NoopIOSessionStrategy.INSTANCE)
                .register("https", GlideSSLProtocolSocketFactory.createGlideSSLStrategy())
                .build();

        PoolingNHttpClientConnectionManager manager = new PoolingNHttpClientConnectionManager(fReactor, reg);
        manager.setMaxTotal(MAX_CONNECTIONS_TOTAL);
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);

        fClient = HttpAsyncClientBuilder.create()
                .setConnectionManager(manager)
                .setThreadFactory(threadCreator)
                .build();

        fClient.start();
    }

    /**
     * Uses the instance's default socket timeout; the result arrives later on respQueue, not as a
     * return value.
     */
    public void execute(HttpUriRequest req, BlockingQueue respQueue, Object token) {
        this.execute(req, respQueue, token, fDefaultSocketTimeout);
    }

    public void execute(HttpUriRequest req, BlockingQueue respQueue, Object token, int socketTimeout) {

        // Make sure the hostname is set; throw an IllegalArgumentException for a nicer error
        // (rather than an NPE with no details).
        HttpHost hostHandle = URIUtils.extractHost(req.getURI());
        // Fails fast for a URI without a host, such as a relative path, before any event or
        // callback exists, so nothing is queued for this token.
        if (null == hostHandle) throw new IllegalArgumentException("Failed to get host from " + req.getURI());

        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                .setConnectionRequestTimeout(fConnectTimeout)
                .setConnectTimeout(fConnectTimeout)
                .setSocketTimeout(socketTimeout);
        RequestConfig requestConfig = requestConfigBuilder.build();
        HttpClientContext httpContext = HttpClientContext.create();
        httpContext.setRequestConfig(requestConfig);

        // The event is built before submission and makeCallback starts its stopwatch now, so
        // reported times include connection setup and waiting for a pooled connection.
        FutureCallback<HttpResponse> callback = makeCallback(respQueue, token, new AsyncHTTPEvent(req, fHTTPLogLevel));
        try {
            fClient.execute(
                    HttpAsyncMethods.create(hostHandle, req),
                    new AsyncResponseConsumer(),
                    httpContext,
                    callback);
        } catch (Exception e) {
            // A submission error is logged, not thrown, and is queued as the failure for this
            // token.
            callback.failed(e);
            try {
                Log.errorNoBroadcast("AsyncProducer error. IO Reactor exceptions are:", e);
                List<ExceptionEvent> exceptionEvents = fIOReactorGetAuditLog.call();
                exceptionEvents.sort(Comparator.comparing(ExceptionEvent::getTimestamp));
                for (ExceptionEvent exceptionEvent : exceptionEvents) {
                    Log.errorNoBroadcast(exceptionEvent.getCause());
                }
            } catch (Throwable t) {
                Log.errorNoBroadcast(t);
            }
        }
    }

    public static QueueProducerHttpClient get(IAsyncClientSupport clientSupport) {
        // The unlocked check skips locking once the client exists. initialize repeats the check
        // under the class lock, so two racing first callers build only one client. Later callers'
        // clientSupport is ignored.
        if (null == INSTANCE) initialize(clientSupport);
        return INSTANCE;
    }

    public void setLogLevel(HTTPLogLevel logLevel) { fHTTPLogLevel = logLevel; }

    public void shutdown() {
        try {
            // Gives the reactor 50 ms to stop; the client is closed in finally whether or not that
            // succeeds, and errors from either step are swallowed.
            fReactor.shutdown(50);
        }
        catch (Exception e) {
            // ugly no recourse at this point, except to do what we can...
        }
        finally {
            //noinspection EmptyCatchBlock
            try {
                fClient.close();
            }
            catch (Exception e) {
                // ugly, no recourse here either
            }
        }
    }

    private synchronized static void initialize(IAsyncClientSupport clientSupport) {
        if (null == INSTANCE) INSTANCE = new QueueProducerHttpClient(clientSupport.getThreadFactory(),
                                                                     clientSupport.getResponseTransformation());
    }

    /**
     * Each callback is tied to one request's queue, token and event, and is timed from its
     * creation.
     */
    private FutureCallback<HttpResponse> makeCallback(final BlockingQueue queue, final Object token, final AsyncHTTPEvent event) {
        StopWatch stopWatch = new StopWatch();
        return new FutureCallback<HttpResponse>() {
            @Override
            public void completed(HttpResponse resp) {
                // Status, response length and elapsed time are set before the response is wrapped,
                // so the event is complete when the watcher is notified on first access.
                event.setResponse(resp, stopWatch.getTime());

                AsyncHttpResponse httpResponse = fResponseHandler.apply(AsyncHttpResponse.success(resp, token, event));
                // offer does not block; on a full queue the response is dropped, and discard marks
                // it failed and notifies the event watcher, so the exchange is still reported
                // though no consumer receives it.
                if (!queue.offer(httpResponse)) {
                    Log.errorNoBroadcast("Dropping async HTTP response, queue is full");
                    httpResponse.discard();
                }
            }

            @Override
            public void failed(Exception e) {
                event.setError(e.getMessage(), stopWatch.getTime());
                AsyncHttpResponse httpResponse = fResponseHandler.apply(AsyncHttpResponse.failure(e, token, event));
                if (!queue.offer(httpResponse)) {
                    Log.errorNoBroadcast("Dropping async HTTP failure, queue is full. Exception:", e);
                    httpResponse.discard();
                }
            }

            @Override
            public void cancelled() {
                // Cancellation is turned into a failure, so the queue still receives one result
                // for the token.
                failed(new UnsupportedOperationException("Cancellation not supported"));
            }
        };
    }

}
