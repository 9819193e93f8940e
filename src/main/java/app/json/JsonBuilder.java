/*
 * Builds a nested JSON object: put2 writes into the innermost open object on stack, or into root
 * when none is open, and build returns root.
 */
package app.json;

import java.util.LinkedList;

import net.minidev.json.JSONObject;

public class JsonBuilder {

    public JSONObject root = new JSONObject(), current;

    public LinkedList<JSONObject> stack = new LinkedList<>();
    public LinkedList<String> keyStack = new LinkedList<>();

    public JsonBuilder put2(String key, Object value) {

        if (stack.size()>0)
            current = stack.getFirst();

        if (current!=null) {
            current.put(key, value);
        } else {
            root.put(key, value);
        }

        return this;
    }

    /**
     * Requires non-empty stack and keyStack: the innermost object is stored under the top key in
     * the next open object, or in root.
     */
    public JsonBuilder endObject() {

        JSONObject currentBundle = stack.getFirst();
        stack.removeFirst();

        String key = keyStack.getFirst();
        keyStack.removeFirst();
        current = null;


        if (stack.size()>0) {
            JSONObject jo = stack.getFirst();
            jo.put(key, currentBundle);
        } else {
            root.put(key, currentBundle);
        }

        return this;
    }

    /**
     * The stacks become null, so later put2 or endObject calls fail.
     */
    public JSONObject build() {
        stack = null;
        keyStack = null;
        current = null;

        return root;
    }


}
