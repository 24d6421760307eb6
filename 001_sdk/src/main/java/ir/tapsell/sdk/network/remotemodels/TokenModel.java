package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The token the server issues; it is sent back as the authorization header.
 */
public class TokenModel {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
