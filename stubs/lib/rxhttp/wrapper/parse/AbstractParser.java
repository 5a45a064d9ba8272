// Stand-in for RxHttp (not served by any registry): only the members this app calls.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.HttpStatusCodeException;

/**
 * Base of the app's parsers. {@link #mType} is the type argument the subclass gives (e.g. String for
 * {@code object : ResponseParser<String>() {}}), or the type passed to the constructor.
 */
public abstract class AbstractParser<T> implements Parser<T> {
    /**
     * One plain Gson serves every parser in this stub, while RxHttp converts bodies through a
     * converter the app can replace, with Gson only its default.
     */
    private static final Gson GSON = new Gson();

    protected Type mType;

    protected AbstractParser() {
        Type superType = getClass().getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(getClass().getName() + " has no type argument");
        }
        mType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        if (mType instanceof TypeVariable) {
            throw new IllegalArgumentException(getClass().getName() + " leaves its type argument open; subclass it with a concrete type");
        }
    }

    protected AbstractParser(Type type) {
        mType = type;
    }

    /** The JSON body as {@code type}; a non-2xx status throws {@link HttpStatusCodeException}. */
    protected final <R> R convert(Response response, Type type) throws IOException {
        if (!response.isSuccessful()) throw new HttpStatusCodeException(response);
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        R result = GSON.fromJson(text, type);
        if (result == null) throw new JsonSyntaxException("Empty response body from " + response.request().url());
        return result;
    }
}
