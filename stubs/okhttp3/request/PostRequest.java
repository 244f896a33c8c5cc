/*
 * Stand-in for the in-house OkHttp wrapper request okhttp3.request.PostRequest: a POST with the
 * parameters as an application/x-www-form-urlencoded body. See BaseParamRequest for
 * url/param/tag/build/call.
 */
package okhttp3.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseParamRequest {

    public PostRequest() {
    }

    @Override
    Request createRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return newRequest(parsedUrl()).post(body.build()).build();
    }
}
