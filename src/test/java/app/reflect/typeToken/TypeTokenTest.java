/*
 * Checks that TypeToken captures the generic argument of an anonymous subclass and equals a token
 * built from the same reflected Type. It also checks that subclassing it raw fails.
 */
package app.reflect.typeToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class TypeTokenTest {

    static Map<String, List<Integer>> field;

    @Test
    public void capturesTheTypeArgument() throws Exception {
        TypeToken<Map<String, List<Integer>>> token = new TypeToken<Map<String, List<Integer>>>() {};
        // The field's generic type is the same parameterized type as the subclass's argument, so
        // the two tokens must be equal and hash alike.
        TypeToken<?> fromField = TypeToken.of(TypeTokenTest.class.getDeclaredField("field").getGenericType());
        assertEquals(fromField, token);
        assertEquals(fromField.hashCode(), token.hashCode());
        assertEquals(Map.class, token.getRawType());
        assertEquals("java.util.Map<java.lang.String, java.util.List<java.lang.Integer>>", token.toString());
        // A token made from a plain Class equals the anonymous-subclass token for that class.
        assertEquals(TypeToken.from(String.class), new TypeToken<String>() {});
    }

    @SuppressWarnings("rawtypes")
    @Test
    public void aSubclassWithoutTypeArgumentFails() {
        // A raw anonymous subclass has no type argument to capture, so construction must throw.
        assertThrows(RuntimeException.class, () -> new TypeToken() {});
    }
}
