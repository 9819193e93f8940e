/*
 * Checks that JsonBuilder nests an object opened by hand and sends later puts back to the root.
 */
package app.json;

import static org.junit.Assert.assertEquals;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;

public class JsonBuilderTest {

    @Test
    public void nestedObjectIsStoredUnderItsKeyAndLaterValuesGoToTheRoot() {
        JsonBuilder json = new JsonBuilder().put2("devicePassword", "secret");
        // Pushing a key and an empty object opens a nested level. endObject pops it and stores it
        // in the parent under that key.
        json.keyStack.addFirst("address");
        json.stack.addFirst(new JSONObject());
        json.put2("zip", 4051).put2("city", "Basel").endObject();
        json.put2("newsletter", true);

        JSONObject parsed = (JSONObject) JSONValue.parse(json.build().toJSONString());
        assertEquals("secret", parsed.get("devicePassword"));
        assertEquals(true, parsed.get("newsletter"));
        JSONObject address = (JSONObject) parsed.get("address");
        assertEquals(4051, address.get("zip"));
        assertEquals("Basel", address.get("city"));
        assertEquals(2, address.size());
        // The root holds devicePassword, address and newsletter; the nested object holds only zip
        // and city.
        assertEquals(3, parsed.size());
    }
}
