package app.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import na.e0_2;

import callback.Converter;

/** convert response */
final class GsonResponseConverter implements Converter {
    private final Gson gson;
    private final TypeAdapter adapter;

    GsonResponseConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public Object read(e0_2 body) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(body.j());
        try {
            return adapter.read(jsonReader);
        } finally {
            // The body is closed whether parsing succeeds or throws, so callers must not read it
            // afterwards.
            body.close();
        }
    }

	@Override
	public Object convert(Object value) throws IOException {
		// Any value that is not an e0_2 fails here with ClassCastException.
		return this.read((e0_2)value);
	}
}
