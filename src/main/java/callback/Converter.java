/*
 * Converts objects and may throw IOException; a nested factory builds converters for a reflected
 * Type.
 */
package callback;

import java.io.IOException;
import java.lang.reflect.Type;

public interface Converter {
    Object convert(Object obj) throws IOException;

    abstract class ConverterFactory {
        public abstract Converter createConverter(Type type);
    }
}
