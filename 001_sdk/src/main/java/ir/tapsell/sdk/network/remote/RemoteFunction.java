/*
 * Sends HTTP GET, form-encoded POST and JSON POST requests on background thread pools and returns
 * a RemoteResultItem to a callback, to a blocking caller, or to both. enqueueSimpleRequest is the
 * entry point. It first asks RemoteMocker for a canned result, then adds headers if requested and
 * dispatches by RequestMode to one of three callRemoteFunction methods. Each of those checks
 * connectivity and submits a Callable that builds and runs the HttpURLConnection, reads the body
 * and calls the callback from the pool thread; it waits on the Future only when blocking is
 * requested. A 401 answer triggers getTokenOnThisThread, which stores a fresh token in shared
 * preferences, and then one resend; the singleton also installs a default TLS socket factory when
 * it is first created.
 */
package ir.tapsell.sdk.network.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.webkit.URLUtil;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.TapsellSharedPreferences;
import com.google.gson.Gson;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.network.remotemodels.TokenModel;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Used as a singleton, so the two executors below are shared by every request made through
 * getInstance.
 */
public class RemoteFunction {

    /**
     * A response with this status makes enqueueSimpleRequest refresh the token and resend a
     * blocking request that has a callback, at most once; the callback hears only the first
     * answer. WebServices' callback does the same for non-blocking requests.
     */
    public static final int HTTP_UNAUTHORIZED = 401;
    /**
     * Assigned inside getInstance's double-checked creation; volatile so threads that skip the
     * lock still see the assigned reference.
     */
    private static volatile RemoteFunction instance;

    /**
     * Only https URLs install the process-wide TLS factory; any other URL leaves it unchanged.
     * getInstance calls this once with the built-in https server root.
     */
    public static void InitializeConnectionData(String serverURL) {
        if (URLUtil.isHttpsUrl(serverURL))
            installTlsSocketFactory();
    }

    // Installs a TLS socket factory backed by the platform's default trust managers.
    @SuppressLint("TrulyRandom")
    static void installTlsSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults. The factory
            // set on HttpsURLConnection applies to every HTTPS connection opened afterwards in the
            // process, not only to those made by this class.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {
            // On failure the previous default factory stays in place and requests still proceed.
            ExceptionUtils.sendStackTraceToLog(e);
        }
    }

    /**
     * Method names passed to setRequestMethod; GET also supplies the value of RequestMode.GET.
     */
    public final static class ServerFunctionRequestMethods implements NoProguard {
        static final String GET = "GET";
        static final String POST = "POST";
    }


    /**
     * Selects which request builder enqueueSimpleRequest uses. The stored value is the HTTP method
     * for GET but the Content-Type for the two POST modes, so toString gives "GET" or, for
     * example, "application/json".
     */
    public enum RequestMode implements NoProguard {
        GET(ServerFunctionRequestMethods.GET),
        POST_URLENCODED("application/x-www-form-urlencoded"),
        POST_JSON("application/json");

        private final String value;

        RequestMode(String stringValue) {
            value = stringValue;
        }

        /**
         * Compares against the stored value; null never matches, and the match is case-sensitive.
         */
        public boolean equalsValue(String otherValue) {
            return (otherValue != null) && otherValue.equals(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /**
     * One permit, so only one thread at a time can run the inner null check and creation.
     */
    private static final Semaphore instantiation_lock = new Semaphore(1);

    /**
     * The outer check skips the lock once the instance exists. The first creator also relaxes
     * StrictMode and installs the TLS factory before it releases the lock.
     */
    public static RemoteFunction getInstance() {
        if (instance == null) {
            try {
                // acquireUninterruptibly ignores interrupts, so the catch only logs. The release
                // below runs whether or not this thread did the creation.
                instantiation_lock.acquireUninterruptibly();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            if (instance == null) {
                instance = new RemoteFunction();
                instance.initPolicy();
                RemoteFunction.InitializeConnectionData("https://api.sdk.example/v2");

            }
            instantiation_lock.release();
        }
        return instance;

    }

    private void initPolicy() {

        makeThreadPolicy();

    }

    @TargetApi(9)
    private void makeThreadPolicy() {

        // StrictMode thread policies are per thread, so permitAll affects only the thread that
        // first called getInstance; the request work itself runs on the executors.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    /**
     * Returns true when connectivity cannot be checked (null context or no ConnectivityManager),
     * so an unknown state lets the request go ahead. Otherwise it requires an active network that
     * is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = null;

        if (context != null)
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return true;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * The request runs on the single-thread token pool while this thread waits for it, so
     * concurrent token fetches happen one after another. When the system property is set,
     * WebServices.tokenUrl replaces the built-in token address. The request always carries
     * RequestHeaders and has no callback.
     */
    public RemoteResultItem getTokenOnThisThread(Context context) {
        RemoteResultItem res = callRemoteFunctionGET(context,System.getProperty("tapsell.server.root") != null ? WebServices.tokenUrl : "https://api.sdk.example/v2/token/",null,RequestHeaders.getHeaders(context),null,true,true);
        try
        {
            if(res!=null)
            {
                // A token is stored only when the body parses to a TokenModel with a non-null
                // token. Parse errors are logged and the raw result is still returned, so callers
                // must check it themselves.
                TokenModel model = GsonHelper.getCustomGson().fromJson(res.getResponse(), TokenModel.class);
                if(model!=null && model.getToken()!=null)
                    TapsellSharedPreferences.getInstance().setAuthorizationKey(context, model.getToken());
            }
        }
        catch (Throwable te)
        {
            ExceptionUtils.sendStackTraceToLog(te);
        }
        return res;
    }

    /**
     * Starts a first attempt with isRetry set to false, so a 401 can still cause one resend.
     */
    RemoteResultItem enqueueSimpleRequest(Context context, String url, Map<String, String> inputs, Object jsonParams, RequestMode requestMethod, RemoteCallback callback, boolean blockThreadForResult, boolean includeCustomHeaders) {
        return enqueueSimpleRequest(context,url,inputs,jsonParams,requestMethod,callback,blockThreadForResult,false,includeCustomHeaders);
    }

    /**
     * Returns the mocked result, the blocking result or the no-network result. It returns null
     * when the request runs in the background or when requestMethod matches none of the three
     * modes.
     */
    RemoteResultItem enqueueSimpleRequest(Context context, String url,  Map<String, String> inputs, Object jsonParams, RequestMode requestMethod, RemoteCallback callback, boolean blockThreadForResult, boolean isRetry,boolean includeCustomHeaders) {
        RemoteResultItem res = null;
        // Mocks are looked up by the bare url, before GET inputs are appended, so one mock answers
        // every query to that address. A url mapped to null counts as unmocked here.
        RemoteResultItem mockedResult = RemoteMocker.getInstance().getMockedResult(url);
        if (mockedResult != null) {
            // A mock with a response calls onSuccess, with a null status reported as 0. One with
            // only an error calls onFailure, and one with neither calls nothing. No network access
            // or 401 handling follows.
            if (callback != null)
                if (mockedResult.getResponse() != null)
                    callback.onSuccess(mockedResult.getStatusCode() == null ? 0 : mockedResult.getStatusCode(), mockedResult.getResponse());
                else if (mockedResult.getError() != null)
                    callback.onFailure(mockedResult.getStatusCode(), mockedResult.getError());
            return mockedResult;
        }

        Map<String, String> headers = null;
        // Headers are rebuilt on every call, so the 401 resend below gets a fresh set instead of
        // reusing this one.
        if(includeCustomHeaders)
            headers = RequestHeaders.getHeaders(context);
        if (requestMethod == RequestMode.GET) {
            res = callRemoteFunctionGET(context,url, inputs,headers, callback, blockThreadForResult,false);
        }
        else if (requestMethod == RequestMode.POST_URLENCODED) {
            res = callRemoteFunctionPOST(context,url, inputs, headers,callback, blockThreadForResult);
        }
        else if (requestMethod == RequestMode.POST_JSON) {
            res = callRemoteFunctionPOSTJson(context,url, jsonParams,headers,callback, blockThreadForResult);
        }


        // On an unauthorized response, refresh the token once and retry the request; the callback
        // already heard the first answer, so the retry's result is only returned
        if(res != null && callback != null)
            if(!isRetry)
                if(res.getStatusCode() != null && res.getStatusCode() == HTTP_UNAUTHORIZED) {
                    getTokenOnThisThread(context);
                    // The resend passes no callback and sets isRetry to true, so it neither
                    // notifies again nor loops, and its result is what the caller receives.
                    return enqueueSimpleRequest(context,url, inputs,jsonParams, requestMethod,null,blockThreadForResult,true,includeCustomHeaders);
                }



        return res;

    }

    /**
     * Shared by every request except token fetches. With ten threads, at most ten requests run at
     * once and the rest wait in the queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(10);
    /**
     * Used only when callRemoteFunctionGET is asked for it, which getTokenOnThisThread does. This
     * keeps token fetches apart from other traffic and runs them one at a time.
     */
    private ExecutorService TokenThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Runs a GET on a pool thread. Returns NoNetwork at once when offline, after calling
     * onNoNetwork. Returns the finished result when blockThreadForResult is true, and null
     * otherwise, in which case only the callback learns the outcome.
     */
    private RemoteResultItem callRemoteFunctionGET(Context context, final String url, final Map<String, String> inputs,final Map<String, String> customHeaders,final RemoteCallback callback, final boolean blockThreadForResult,final boolean useTokenThreadPool) {

        // If the connectivity check itself throws, the error is logged and the request is
        // attempted anyway.
        try {
            if (!isNetworkAvailable(context)) {
                if (callback != null)
                    callback.onNoNetwork();
                return RemoteResultItem.NoNetwork();
            }
        } catch (Throwable e) {
            ExceptionUtils.sendStackTraceToLog(e);
        }

        if (threadPool == null)
            threadPool = Executors.newFixedThreadPool(10);

        Future<RemoteResultItem> future = (useTokenThreadPool?TokenThreadPool:threadPool).submit(new Callable<RemoteResultItem>() {


            @Override
            public RemoteResultItem call() throws Exception {


                String url_address = url;

                // Builds the query string. Example: url u with inputs {zone: "a b", n: "2"} gives
                // "u?zone=a+b&n=2", with pairs in the map's iteration order. An empty map leaves a
                // trailing "?", and a null value is concatenated as the text "null".
                if (inputs != null) {
                    url_address += "?";
                    for (Iterator<Map.Entry<String, String>> it = inputs.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> pair = it.next();
                        url_address += URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + (pair.getValue() == null ? pair.getValue() : URLEncoder.encode(pair.getValue(), "UTF-8"));
                        if (it.hasNext())
                            url_address += "&";
                    }
                }


                URL url1 = new URL(url_address);
                // Sets the process-wide http.keepAlive system property, which every other user of
                // URL connections in the app also sees.
                System.setProperty("http.keepAlive", "false");

                HttpURLConnection con = URLUtil.isHttpsUrl(url_address) ? (HttpsURLConnection) url1
                        .openConnection() : (HttpURLConnection) url1.openConnection();
                con.setRequestMethod(ServerFunctionRequestMethods.GET);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setRequestProperty("connection", "close");
                // Custom headers are applied after the defaults, and setRequestProperty replaces
                // an existing value, so a custom Content-Type or connection header takes
                // precedence.
                if(customHeaders!=null)
                {
                    for(String key : customHeaders.keySet())
                    {
                        con.setRequestProperty(key,customHeaders.get(key));
                    }
                }
                // Connect timeout is 30 s. The read timeout is 20 × 60 × 1000 = 1,200,000 ms, so a
                // read fails after 20 minutes without data.
                con.setConnectTimeout(30000);
                con.setReadTimeout(20 * 60 * 1000);
                con.setDoOutput(false);
                InputStream in = null;
                InputStreamReader inreader = null;
                BufferedReader reader = null;
                Integer responseCode = null;
                try {

                    // A first IOException from getResponseCode is logged and the call is made once
                    // more. If that also throws, the outer catch reports failure with responseCode
                    // still null.
                    try {
                        responseCode = con.getResponseCode();
                    } catch (IOException te) {
                        te.printStackTrace();
                        ExceptionUtils.sendStackTraceToLog(te);
                        responseCode = con.getResponseCode();
                    }
                    final int status = responseCode;

                    // Statuses of 400 and above are read from the error stream, which may be null
                    // and then gives an empty body. The status is still reported through
                    // onSuccess.
                    if (status >= 400)
                        in = con.getErrorStream();
                    else
                        in = con.getInputStream();

                    StringBuilder content = new StringBuilder();
                    if (in != null) {
                        inreader = new InputStreamReader(in);
                        reader = new BufferedReader(inreader);
                        String line;

                        // Each line gets a trailing newline, so a body "ok" becomes "ok\n" and
                        // CRLF line endings become LF. The reader decodes with the platform
                        // default charset.
                        while ((line = reader.readLine()) != null) {
                            content.append(line);
                            content.append('\n');
                        }
                    }

                    // Resources are released and nulled before the callback runs. If onSuccess
                    // throws, the catch below finds nothing left to close and calls onFailure with
                    // the real status.
                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    disconnectQuietly(con);
                    con = null;


                    final String response = content.toString();

                    if (callback != null)
                        callback.onSuccess(status, response);


                    return RemoteResultItem.httpResult(status, response);
                } catch (Throwable tte) {
                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    disconnectQuietly(con);
                    con = null;

                    ExceptionUtils.sendStackTraceToLog(tte);
                    if (callback != null)
                        callback.onFailure(responseCode, tte);
                    return RemoteResultItem.ExceptionResult(tte);
                }
            }
        });
        // future.get waits for the pool thread. An interruption or an exception thrown out of
        // call() becomes an ExceptionResult instead of propagating.
        if (blockThreadForResult) {
            try {
                return future.get();
            } catch (Throwable e) {

                ExceptionUtils.sendStackTraceToLog(e);
                return RemoteResultItem.ExceptionResult(e);
            }
        }

        return null;

    }


    /**
     * Sends inputs as a form-encoded body; for example, {a: "x y", b: "1"} becomes "a=x+y&b=1". It
     * follows the same offline, blocking and callback rules as callRemoteFunctionGET and always
     * uses the shared pool.
     */
    private RemoteResultItem callRemoteFunctionPOST(final Context context, final String url, final Map<String, String> inputs,final Map<String, String> customHeaders, final RemoteCallback callback, final boolean blockThreadForResult) {
        try {
            if (!isNetworkAvailable(context)) {
                if (callback != null)
                    callback.onNoNetwork();
                return RemoteResultItem.NoNetwork();

            }
        } catch (Throwable e) {
            ExceptionUtils.sendStackTraceToLog(e);
        }

        if (threadPool == null)
            threadPool = Executors.newFixedThreadPool(10);

        Future<RemoteResultItem> future = threadPool.submit(new Callable<RemoteResultItem>() {


            @Override
            public RemoteResultItem call() throws Exception {


                String url_address = url;

                String params = "";

                // A null or empty map sends an empty body. A null value appears as the text
                // "null", as in the GET builder.
                if (inputs != null)
                    for (Iterator<Map.Entry<String, String>> it = inputs.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> pair = it.next();
                        params += URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + (pair.getValue() == null ? pair.getValue() : URLEncoder.encode(pair.getValue(), "UTF-8"));
                        if (it.hasNext())
                            params += "&";
                    }


                URL url1 = new URL(url_address);
                System.setProperty("http.keepAlive", "false");
                HttpURLConnection con = URLUtil.isHttpsUrl(url_address) ? (HttpsURLConnection) url1
                        .openConnection() : (HttpURLConnection) url1.openConnection();
                con.setRequestMethod(ServerFunctionRequestMethods.POST);
                con.setRequestProperty("connection", "close");
                con.setRequestProperty("User-Agent", "Android-Agent");
                con.setRequestProperty("Accept", "application/json");

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if(customHeaders!=null)
                {
                    for(String key : customHeaders.keySet())
                    {
                        con.setRequestProperty(key,customHeaders.get(key));
                    }
                }
                // The body length is fixed in advance and must be set before the connection opens.
                // URLEncoder output is plain ASCII, so this byte count matches what the
                // PrintWriter writes; for example, "a=1&b=2" declares 7 bytes.
                con.setFixedLengthStreamingMode(params.getBytes().length);

                con.setConnectTimeout(30000);
                con.setReadTimeout(20 * 60 * 1000);
                InputStream in = null;
                InputStreamReader inreader = null;
                BufferedReader reader = null;
                Integer responseCode = null;
                try {
                    OutputStream os = null;
                    PrintWriter out = null;
                    // A failed body write is only logged. The response code is still read, so the
                    // server's answer or the resulting exception decides the outcome.
                    try {
                        con.setDoOutput(true);

                        os = con.getOutputStream();
                        out = new PrintWriter(os);
                        out.write(params);

                        out.flush();
                    } catch (Throwable oe) {
                        ExceptionUtils.sendStackTraceToLog(oe);
                    } finally {
                        closeQuietly(os);
                        closeQuietly(out);
                    }

                    try {
                        responseCode = con.getResponseCode();
                    } catch (IOException te) {
                        te.printStackTrace();
                        ExceptionUtils.sendStackTraceToLog(te);
                        responseCode = con.getResponseCode();
                    }
                    final int status = responseCode;

                    if (status >= 400)
                        in = con.getErrorStream();
                    else
                        in = con.getInputStream();

                    StringBuilder content = new StringBuilder();
                    if (in != null) {
                        inreader = new InputStreamReader(in);
                        reader = new BufferedReader(inreader);
                        String line;

                        while ((line = reader.readLine()) != null) {
                            content.append(line);
                            content.append('\n');
                        }
                    }


                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    out = null;
                    disconnectQuietly(con);
                    con = null;


                    final String response = content.toString();

                    if (callback != null)
                        callback.onSuccess(status, response);


                    return RemoteResultItem.httpResult(status, response);
                } catch (Throwable te) {
                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    disconnectQuietly(con);
                    con = null;

                    ExceptionUtils.sendStackTraceToLog(te);
                    if (callback != null)
                        callback.onFailure(responseCode, te);
                    return RemoteResultItem.ExceptionResult(te);
                }
            }
        });
        if (blockThreadForResult) {
            try {
                return future.get();
            } catch (Throwable e) {

                ExceptionUtils.sendStackTraceToLog(e);
                return RemoteResultItem.ExceptionResult(e);
            }
        }

        return null;
    }




    /**
     * Serializes jsonParams with the SDK's custom Gson and posts the result as the body. The
     * offline, blocking and callback rules match callRemoteFunctionGET, and the shared pool is
     * always used.
     */
    private RemoteResultItem callRemoteFunctionPOSTJson(final Context context, final String url, final Object jsonParams,final Map<String, String> customHeaders, final RemoteCallback callback, final boolean blockThreadForResult) {
        try {
            if (!isNetworkAvailable(context)) {
                if (callback != null)
                    callback.onNoNetwork();
                return RemoteResultItem.NoNetwork();

            }
        } catch (Throwable e) {
            ExceptionUtils.sendStackTraceToLog(e);
        }

        if (threadPool == null)
            threadPool = Executors.newFixedThreadPool(10);

        Future<RemoteResultItem> future = threadPool.submit(new Callable<RemoteResultItem>() {


            @Override
            public RemoteResultItem call() throws Exception {


                String url_address = url;

                final Gson parser = GsonHelper.getCustomGson();

                // Serialization runs on the pool thread before the inner try. A Gson failure
                // therefore escapes call() without any callback, and only a blocking caller
                // receives it as an ExceptionResult.
                String jsonParam = parser.toJson(jsonParams);


                URL url1 = new URL(url_address);
                System.setProperty("http.keepAlive", "false");

                HttpURLConnection con = URLUtil.isHttpsUrl(url_address) ? (HttpsURLConnection) url1
                        .openConnection() : (HttpURLConnection) url1.openConnection();

                con.setRequestProperty("connection", "close");
                con.setRequestMethod(ServerFunctionRequestMethods.POST);

                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setRequestProperty("User-Agent", "Android-Agent");
                con.setRequestProperty("Accept", "application/json");
                // Custom headers override the defaults above when names clash.
                if(customHeaders!=null)
                {
                    for(String key : customHeaders.keySet())
                    {
                        con.setRequestProperty(key,customHeaders.get(key));
                    }
                }


                con.setConnectTimeout(30000);
                con.setReadTimeout(20 * 60 * 1000);
                OutputStream os = null;
                // A write failure is logged and the response is still read, as in the form POST.
                try {
                    con.setDoOutput(true);
                    os = con.getOutputStream();
                    os.write(jsonParam.getBytes());
                    os.flush();
                } catch (Throwable oe) {
                    ExceptionUtils.sendStackTraceToLog(oe);
                } finally {
                    closeQuietly(os);
                }

                InputStream in = null;
                InputStreamReader inreader = null;
                BufferedReader reader = null;
                Integer responseCode = null;
                try {

                    try {
                        responseCode = con.getResponseCode();
                    } catch (IOException te) {
                        te.printStackTrace();
                        ExceptionUtils.sendStackTraceToLog(te);
                        responseCode = con.getResponseCode();
                    }

                    final int status = responseCode;

                    if (status >= 400)
                        in = con.getErrorStream();
                    else
                        in = con.getInputStream();

                    StringBuilder content = new StringBuilder();
                    if (in != null) {
                        inreader = new InputStreamReader(in);
                        reader = new BufferedReader(inreader);
                        String line;

                        while ((line = reader.readLine()) != null) {
                            content.append(line);
                            content.append('\n');
                        }
                    }

                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    disconnectQuietly(con);
                    con = null;

                    final String response = content.toString();

                    if (callback != null)
                        callback.onSuccess(status, response);


                    return RemoteResultItem.httpResult(status, response);
                } catch (Throwable e) {
                    closeQuietly(in);
                    closeQuietly(inreader);
                    closeQuietly(reader);
                    in = null;
                    inreader = null;
                    reader = null;
                    disconnectQuietly(con);
                    con = null;

                    if (callback != null)
                        callback.onFailure(responseCode, e);
                    return RemoteResultItem.ExceptionResult(e);
                }
            }
        });
        if (blockThreadForResult) {
            try {
                return future.get();
            } catch (Throwable e) {

                ExceptionUtils.sendStackTraceToLog(e);
                return RemoteResultItem.ExceptionResult(e);
            }
        }

        return null;
    }




    /**
     * Null-safe close that logs instead of throwing, so one failing close never stops the
     * remaining cleanup steps or replaces the result being returned.
     */
    private void closeQuietly(Closeable closeable) {

        try {
            if (closeable != null)
                closeable.close();
        } catch (Throwable ex) {
            ExceptionUtils.sendStackTraceToLog(ex);
        }
    }

    /**
     * Same null-safe, logging pattern, applied to disconnecting the connection.
     */
    private void disconnectQuietly(HttpURLConnection con) {
        try {
            if (con != null)
                con.disconnect();
        } catch (Throwable te) {
            ExceptionUtils.sendStackTraceToLog(te);
        }
    }


}
