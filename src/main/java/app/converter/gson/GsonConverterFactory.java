/*
 * Builds, for a requested Java type, a converter that parses a response body into that type with
 * the adapter the supplied Gson instance gives for it.
 */
package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import callback.Converter;

/**
 * Creates converters that read values with {@link Gson}.
 */
public final class GsonConverterFactory extends Converter.ConverterFactory {

    private final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter createConverter(Type type) {
        // The adapter is looked up once here, so each conversion made by the returned converter
        // reuses it.
        final TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseConverter(gson, adapter);
    }
}
