/*
 * Builds the shared Retrofit instance behind every service created here: an OkHttp client with
 * logging and User-Agent interceptors plus token authentication, Gson conversion, and callbacks
 * run on TaskExecutor's executor. The instance is held weakly, so once it is collected the next
 * createService call builds a new client and Retrofit. On devices below API 23 the client's TLS
 * socket factory is built explicitly from the platform's default trust managers.
 */
package ir.tapsell.sdk.network;

import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ir.tapsell.sdk.executor.TaskExecutor;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.session.SdkSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Weak, so get() may return null at any time; getRetrofit treats that the same as never built
     * and builds again.
     */
    private static WeakReference<Retrofit> retrofitReference;

    /**
     * Level NONE makes the logging interceptor pass requests through without logging anything.
     */
    private static final HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(logLevel);

    private static Retrofit getRetrofit() {
        Retrofit retrofit = retrofitReference == null ? null : retrofitReference.get();

        if (retrofit == null) {
            // Double-checked: the reference is read again under the lock so that concurrent
            // callers build only one instance.
            synchronized (Retrofit.class) {
                retrofit = retrofitReference == null ? null : retrofitReference.get();
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .client(buildHttpClient())
                            .baseUrl("https://api.sdk.example/v2/")
                            .callbackExecutor(TaskExecutor.getExecutor())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    retrofitReference = new WeakReference<>(retrofit);
                }
            }
        }
        return retrofit;
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new UserAgentInterceptor())
                .authenticator(new TokenAuthenticator());
        // Below API 23 the socket factory is set up explicitly from the default trust managers
        if (Build.VERSION.SDK_INT < 23) {
            try {
                // An empty array from defaultTrustManagers makes the index in createSocketFactory
                // throw; the catch below logs it and the builder keeps OkHttp's default factory.
                TrustManager[] trustManagers = defaultTrustManagers();
                SSLSocketFactory sslSocketFactory = createSocketFactory(trustManagers);
                // A null factory means SSLContext setup failed and was already logged, so the
                // default factory stays.
                if (sslSocketFactory != null)
                    builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            } catch (Exception e) {
                Logger.logError("Failed setting SSLFactory for prior 23 device");
            }

        }
        return builder.build();
    }

    /**
     * Each call returns a new proxy, but the Retrofit behind it is shared for as long as it stays
     * reachable.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    private static SSLSocketFactory createSocketFactory(TrustManager[] trustManagers) {
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (Exception e) {
            Logger.logError("Failure in initializing SSL Context for OKHttp");
        }
        if (sslContext != null) {
            return sslContext.getSocketFactory();
        }
        return null;
    }

    @NonNull
    private static TrustManager[] defaultTrustManagers() {
        TrustManagerFactory trustManagerFactory;
        try {
            // A null KeyStore initializes the factory with the system's installed CA certificates.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
        } catch (Exception ex) {
            Logger.logError("Failure in getting trust manager for OKHttp");
            return new TrustManager[]{};
        }
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Only a single X509 manager is accepted, because the caller casts element zero to
        // X509TrustManager.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            return new TrustManager[]{};
        }
        return trustManagers;
    }

    private static class UserAgentInterceptor implements Interceptor {
        @NonNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // Rebuilds the request with the session's user agent replacing any existing User-Agent
            // header, keeping the method and body.
            Request request = original.newBuilder()
                    .header("User-Agent", SdkSession.getInstance().getUserAgent())
                    .method(original.method(), original.body())
                    .build();

            return chain.proceed(request);
        }
    }
}
