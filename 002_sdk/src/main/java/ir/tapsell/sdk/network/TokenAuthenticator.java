/*
 * Answers an authentication challenge from OkHttp by fetching a new token synchronously with the
 * developer key, storing it, and retrying the failed request with an authorization header.
 */
package ir.tapsell.sdk.network;

import java.io.IOException;

import ir.tapsell.sdk.models.responseModels.TokenModel;
import ir.tapsell.sdk.session.AuthorizationHeader;
import ir.tapsell.sdk.session.SdkSession;
import ir.tapsell.sdk.session.TokenStorage;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        retrofit2.Response<TokenModel> tokenResponse = ApiClient.createService(ApiService.class)
                .getToken(SdkSession.getInstance().getDeveloperKey())
                .execute();
        // Returning null tells OkHttp to stop retrying and deliver the challenge response.
        if (!tokenResponse.isSuccessful())
            return null;

        String token = tokenResponse.body().getToken();
        TokenStorage.saveToken(token);

        // The token is saved before the header value is read.
        return response.request().newBuilder()
                .header("authorization", AuthorizationHeader.getValue())
                .build();
    }
}
