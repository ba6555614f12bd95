/*
 * Eager singleton that holds one shared Gson, which reads boolean values through BooleanAdapter so
 * that numeric fields also parse.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonRegistry {
	private static JsonRegistry instance = new JsonRegistry();
	private Gson registry;

	private static Gson createRegistry() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
		// Both types are registered because Gson looks up an adapter by the exact boxed or
		// primitive type.
		builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
		return builder.create();
	}

	private JsonRegistry() {
		this.registry = createRegistry();
	}

	public static JsonRegistry getInstance() {
		return instance;
	}

	public Gson getRegistry() {
		return registry;
	}
}
