/*
 * Declares the HTTP endpoints as a Retrofit interface; ApiClient.createService turns it into an
 * implementation whose relative paths resolve against the client's base URL. Calls return
 * unexecuted Call objects, run synchronously with execute() as TokenAuthenticator does, or
 * asynchronously with enqueue(), for example with an ApiCallback. Endpoints typed Call<Void>
 * discard the response body.
 */
package ir.tapsell.sdk.network;

import ir.tapsell.sdk.models.requestModels.IabInventoryModel;
import ir.tapsell.sdk.models.requestModels.RequestAdSuggestionJsonParams;
import ir.tapsell.sdk.models.requestModels.UpdateSuggestionJsonParams;
import ir.tapsell.sdk.models.responseModels.LocationEuropean;
import ir.tapsell.sdk.models.responseModels.SdkConfigurationResponseModel;
import ir.tapsell.sdk.models.responseModels.TokenModel;
import ir.tapsell.sdk.models.sdkErrorLogModels.SdkErrorLogModel;
import ir.tapsell.sdk.models.suggestionList.SuggestionListDirectResponseModel;
import ir.tapsell.sdk.models.suggestionList.SuggestionListNativeBannerResponseModel;
import ir.tapsell.sdk.models.suggestionList.SuggestionListNativeVideoResponseModel;
import ir.tapsell.sdk.sentry.model.SentryEventPayload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * TokenAuthenticator fetches this through the same client, so a 401 here would also pass
     * through the authenticator.
     */
    @GET("token/")
    Call<TokenModel> getToken(
            @Header("developer-key") String sdkKey);


    /**
     * The header map adds per-request headers; the sdk-platform header is sent alongside them from
     * a separate argument.
     */
    @POST("suggestions/")
    Call<SuggestionListDirectResponseModel> requestSuggestions(
            @HeaderMap() Map<String, String> headers,
            @Header("sdk-platform") String sdkPlatform,
            @Body RequestAdSuggestionJsonParams requestAdSuggestionJsonParams);

    @POST("native/video")
    Call<SuggestionListNativeVideoResponseModel> requestNativeVideo(
            @HeaderMap() Map<String, String> headers,
            @Body RequestAdSuggestionJsonParams requestAdSuggestionJsonParams);

    @POST("native/banner")
    Call<SuggestionListNativeBannerResponseModel> requestNativeBanner(
            @HeaderMap() Map<String, String> headers,
            @Header("sdk-platform") String sdkPlatform,
            @Body RequestAdSuggestionJsonParams requestAdSuggestionJsonParams);

    @GET
    Call<Void> fetchUrl(@Url String url);

    /**
     * suggestionsId is substituted into the path, URL-encoded by Retrofit.
     */
    @POST("suggestions/{suggestionsId}/status/")
    Call<Void> updateSuggestionStatus(@Path("suggestionsId") String suggestionsId,
                                           @HeaderMap() Map<String, String> headers,
                                           @Body UpdateSuggestionJsonParams updateSuggestionJsonParams);
    /**
     * Sends the key as the secretKey query parameter.
     */
    @GET("sdks/config")
    Call<SdkConfigurationResponseModel> getSdkConfig(@Query("secretKey") String secretKey);

    @GET("location/european")
    Call<LocationEuropean> getEuropeanLocation();

    @POST("user-data/up-v2")
    Call<Void> uploadUserData(@HeaderMap Map<String, String> headers,
                                        @Body IabInventoryModel inventoryModel);

    /**
     * Both the target URL and the X-Sentry-Auth header come from the caller, so this request can
     * go to a host other than the base URL's.
     */
    @POST
    Call<Void> sendSentryEvent(@Url String url,
                                                           @Header("X-Sentry-Auth") String sentryAuth,
                                                           @Body SentryEventPayload sentryEvent);

    @POST("sdk-error-log/")
    Call<Void> sendErrorLog(@Body SdkErrorLogModel sdkErrorLogModel);
}
