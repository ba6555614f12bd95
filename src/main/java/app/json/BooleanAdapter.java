/*
 * Gson adapter that writes Boolean values as JSON booleans or null, and reads them from JSON
 * booleans, numbers or null.
 */
package app.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		if (value == null)
			out.nullValue();
		else
			out.value(value);
	}

	@Override
	public Boolean read(JsonReader reader) throws IOException {
		return readBoolean(reader);
	}

	public Boolean readBoolean(JsonReader in) throws IOException {
		JsonToken peek = in.peek();
		switch (peek) {
			case BOOLEAN:
				return in.nextBoolean();
			case NUMBER:
				// Any nonzero integer reads as true, so 1 and -3 give true and 0 gives false; a
				// fraction such as 0.5 makes nextInt throw.
				return in.nextInt() != 0;
			case NULL:
				in.nextNull();
				return null;
			default:
				// Strings, arrays and objects are rejected, so a quoted "true" fails.
				throw new JsonSyntaxException("Expected BOOLEAN or NUMBER but was " + peek);
		}
	}
}
