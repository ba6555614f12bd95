/*
 * Checks the shared Gson from JsonRegistry. It writes a map in key order, reads numbers, booleans
 * and null into primitive and boxed boolean fields, and rejects a string.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRegistryTest {

    static class Flags {
        boolean on;
        Boolean boxed;
    }

    @Test
    public void serialisesObjectsAndReadsBooleansFromNumbers() {
        Gson gson = JsonRegistry.getInstance().getRegistry();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "a");
        map.put("ok", true);
        // LinkedHashMap keeps insertion order, so the expected JSON text is fixed.
        assertEquals("{\"name\":\"a\",\"ok\":true}", gson.toJson(map));

        // A nonzero number, even -5, is expected to read as true, and 0 as false, for both the
        // primitive and the boxed field.
        Flags flags = gson.fromJson("{\"on\":-5,\"boxed\":0}", Flags.class);
        assertTrue(flags.on);
        assertFalse(flags.boxed);
        flags = gson.fromJson("{\"on\":true,\"boxed\":null}", Flags.class);
        assertTrue(flags.on);
        // JSON null leaves the boxed field null.
        assertNull(flags.boxed);
    }

    @Test
    public void rejectsOtherTokens() {
        // A string such as "yes" must throw JsonSyntaxException rather than turn into a boolean.
        assertThrows(JsonSyntaxException.class,
                () -> JsonRegistry.getInstance().getRegistry().fromJson("{\"on\":\"yes\"}", Flags.class));
    }
}
