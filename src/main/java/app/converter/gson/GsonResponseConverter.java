/*
 * Turns an OkHttp response body into an object by streaming its characters through a Gson
 * JsonReader into a type adapter fixed at construction. The body is closed after each read,
 * whether parsing succeeds or throws.
 */
package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import callback.Converter;

/** convert response */
final class GsonResponseConverter implements Converter {
    private final Gson gson;
    private final TypeAdapter adapter;

    GsonResponseConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public Object read(ResponseBody body) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(body.charStream());
        try {
            return adapter.read(jsonReader);
        } finally {
            // Closing in finally releases the body even when the adapter throws, so a body can be
            // read only once.
            body.close();
        }
    }

	@Override
	public Object convert(Object value) throws IOException {
		// Any value that is not a ResponseBody fails here with ClassCastException.
		return this.read((ResponseBody)value);
	}
}
