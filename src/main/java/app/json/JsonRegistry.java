package app.json;

import app.jsoncore.RegistryBuilder;
import app.jsoncore.TypeRegistry;

public class JsonRegistry {
	private static JsonRegistry instance = new JsonRegistry();
	private TypeRegistry registry;

	private static TypeRegistry createRegistry() {
		RegistryBuilder builder = new RegistryBuilder();
		builder.register(Boolean.class, new BooleanAdapter());
		// The primitive type needs its own entry, because lookups by boolean.class do not match
		// Boolean.class.
		builder.register(boolean.class, new BooleanAdapter());
		return builder.build();
	}

	private JsonRegistry() {
		this.registry = createRegistry();
	}

	public static JsonRegistry getInstance() {
		return instance;
	}

	public TypeRegistry getRegistry() {
		return registry;
	}
}
