package jd.cdyjy.jimcore.ics.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 全局 Gson. Parse errors are thrown to the caller; null or empty text gives null.
 * <p>
 * A String field also takes a JSON object or array: it receives that value's JSON text.
 * rebuildTcpUpPacket stores body.data and body.chatinfo as nested JSON, and the stored packet is
 * read back into TcpUpAsk, whose body.data is a String.
 */
public class GsonFactory {

    private static volatile GsonFactory sInstance;

    protected final Gson mGson;

    protected GsonFactory(boolean exposedFieldsOnly) {
        GsonBuilder builder = new GsonBuilder().registerTypeAdapter(String.class, new JsonTextStringAdapter());
        if (exposedFieldsOnly) {
            builder.excludeFieldsWithoutExposeAnnotation();
        }
        mGson = builder.create();
    }

    public static GsonFactory getInstance() {
        if (sInstance == null) {
            synchronized (GsonFactory.class) {
                if (sInstance == null) {
                    sInstance = new GsonFactory(false);
                }
            }
        }
        return sInstance;
    }

    public <T> T formJson(String json, Type typeOfT) {
        return mGson.fromJson(json, typeOfT);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return mGson.toJson(src, typeOfSrc);
    }

    /**
     * Strings, numbers and booleans read as their text, like Gson's own String adapter; objects
     * and arrays read as their compact JSON text, e.g. {"a":1} gives the String {"a":1}.
     */
    static final class JsonTextStringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return Boolean.toString(in.nextBoolean());
                case BEGIN_OBJECT:
                case BEGIN_ARRAY:
                    return JsonParser.parseReader(in).toString();
                default:
                    return in.nextString();
            }
        }
    }
}
