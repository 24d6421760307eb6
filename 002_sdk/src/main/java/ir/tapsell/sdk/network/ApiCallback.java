/*
 * Adapts Retrofit's two callbacks into three: success with the parsed body, error with the error
 * body parsed by Gson into the subclass's second type argument, and exception for transport
 * failures or anything thrown while handling a response. The error type is read once by reflection
 * when the object is built.
 */
package ir.tapsell.sdk.network;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<R, E> implements Callback<R> {
    // Type of the error body: the second type argument given by the subclass
    private Type responseType;

    /**
     * Requires a subclass that names concrete type arguments, such as an anonymous ApiCallback<A,
     * B>; otherwise the cast to ParameterizedType fails.
     */
    protected ApiCallback() {
        Type superClass = getClass().getGenericSuperclass();
        responseType = ((ParameterizedType) superClass).getActualTypeArguments()[1];
    }

    public abstract void onSuccess(Call<R> call, R response);

    public abstract void onError(Call<R> call, E response);

    public abstract void onException(Call<R> call, Throwable t);

    @Override
    public void onResponse(Call<R> call, Response<R> response) {
        try {
            // Codes outside 2xx and below 400 reach neither onSuccess nor onError.
            if (response.isSuccessful())
                onSuccess(call, response.body());
            else if (response.code() >= 400) {
                Gson gson = new Gson();
                onError(call, gson.fromJson(response.errorBody().string(), responseType));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            onException(call, t);
        }
    }

    @Override
    public final void onFailure(Call<R> call, Throwable t) {
        onException(call, t);
    }
}
