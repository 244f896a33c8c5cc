/*
 * Stand-in for the in-house OkHttp wrapper request okhttp3.request.GetRequest: a GET with the
 * parameters added to the URL's query. See BaseParamRequest for url/param/tag/build/call.
 */
package okhttp3.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseParamRequest {

    public GetRequest() {
    }

    @Override
    Request createRequest() {
        HttpUrl.Builder url = parsedUrl().newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return newRequest(url.build()).get().build();
    }
}
