/*
 * Stand-in for the in-house OkHttp wrapper callback okhttp3.callback.JsonCallBack<T>. The reply
 * body is turned into T with Gson, T being read from the subclass (e.g.
 * new JsonCallBack<TemplateEntity>() {...}); for JsonCallBack<String> the body is handed over as
 * it is. success/fail run on OkHttp's background thread. A network failure, a status that is not
 * 2xx (okhttp3.HttpError) or a body Gson cannot read goes to fail. A cancelled call
 * (Http.cancle) reports nothing.
 */
package okhttp3.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public abstract class JsonCallBack<T> {

    public JsonCallBack() {
    }

    public abstract void success(T t);

    public abstract void fail(Exception e);

    /**
     * The T the subclass fixed, found by walking up to JsonCallBack's own parameterisation.
     * String when the subclass leaves T open.
     */
    public final Type resultType() {
        Class<?> clazz = getClass();
        while (clazz != null && clazz != JsonCallBack.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == JsonCallBack.class) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return argument instanceof TypeVariable ? String.class : argument;
            }
            clazz = clazz.getSuperclass();
        }
        return String.class;
    }
}
