package jd.cdyjy.jimcore.core.http;

import org.json.JSONException;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Base of the core's protocol requests (TBaseProtocol). The request itself is made by
 * jd.cdyjy.jimcore.http.HttpTaskRunner; this class takes its answer: the response text is handed
 * to parse(), and mOpCode tells the outcome - 0 a response was received and parsed, -1 none yet or
 * the request failed, any other value the HTTP code of a response without content.
 */
public class HttpTaskRunner extends jd.cdyjy.jimcore.http.HttpTaskRunner {
    private static final String TAG = HttpTaskRunner.class.getSimpleName();

    public int mOpCode = -1;

    /**
     * Optional cache name of the reply, used instead of ptype.
     */
    public String ctype;

    /**
     * Whether a successful reply is kept in the string cache.
     */
    public boolean mWhetherCache;

    public HttpTaskRunner() {
        this(false);
    }

    public HttpTaskRunner(boolean whetherCache) {
        super(Object.class, true);
        mWhetherCache = whetherCache;
        setOnEventListener(new ResultListener());
    }

    /**
     * Makes the runner ready for another request.
     */
    public void reset() {
        mOpCode = -1;
        clearUrlSubjoins();
        clearBody();
    }

    /**
     * Receives the response text; subclasses read it.
     */
    public void parse(String data) throws JSONException {
    }

    private final class ResultListener implements OnEventListener<Object> {
        @Override
        public void onSuccess(Object response) {
        }

        @Override
        public void onSuccess(Object response, int responseCode, String responseContent, String url) {
            mOpCode = 0;
            try {
                parse(responseContent);
            } catch (JSONException e) {
                mOpCode = -1;
                LogUtils.e(TAG, "parse: >>><<< " + url, e);
            }
        }

        @Override
        public void onResult(int responseCode, String message, String url) {
            mOpCode = responseCode;
            LogUtils.d(TAG, "onResult: " + responseCode + ", " + url);
        }

        @Override
        public void onException(Exception exp) {
            mOpCode = -1;
            LogUtils.e(TAG, "onException: >>><<<", exp);
        }
    }
}
