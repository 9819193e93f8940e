package app.payment.request;

import android.text.Html;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Helper class to write XML data in a controlled way. */
public final class XmlBuilder {
    /** The built XML code so far. */
    public final StringBuilder buffer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
    /** Current indentation depth. */
    public int depth;

    public static void appendTextElement(XmlBuilder receiver, String name, String value, boolean escape, int updatedMask) {
        if ((updatedMask & 4) != 0) {
            escape = true;
        }

        receiver.appendElement(name, null, value, escape, null /* no block */);
    }

    public static void appendElementWithDefaults(
            XmlBuilder receiver,
            String name,
            Map map,
            String defaultValue,
            boolean escape,
            Function1 block,
            int updatedMask) {
        if ((updatedMask & 2) != 0) {
            map = null;
        }

        if ((updatedMask & 4) != 0) {
            defaultValue = "";
        }

        if ((updatedMask & 8) != 0) {
            escape = true;
        }

        if ((updatedMask & 16) != 0) {
            block = null;
        }

        receiver.appendElement(name, map, defaultValue, escape, block);
    }

    /** Appends an XML element with the given name and integer value. */
    public final void appendIntElement(String name, int value) {
        XmlBuilder.appendElementWithDefaults(
                this,
                name,
                null /* no attributes */,
                String.valueOf(value),
                false /* escape */,
                null /* no block */,
                24);
    }

    /**
     * Prepares a new element with the given [name], [attributes], and text [value].
     *
     * @param name Element name.
     * @param attributes Optional element attributes.
     * @param value The text value of the element.
     * @param escape Whether the [value] should be preprocessed to ensure it doesn't contain any illegal
     *     XML content (such as escaping characters like `<`)
     * @param block (Nested) block to add additional optional elements to.
     */
    public final void appendElement(
            String name,
            Map<String, ? extends Object> attributes,
            String value, boolean escape, Function1<? super XmlBuilder, Unit> block) {
        buffer.append(StringsKt.repeat("\t", depth));
        buffer.append("<" + name);
        if (attributes != null) {
            for (Map.Entry<String, ? extends Object> attribute : attributes.entrySet()) {
                String key = attribute.getKey();
                String attributeValue = Html.escapeHtml(attribute.getValue().toString());
                buffer.append(" " + key + "=\"" + attributeValue + "\"");
            }
        }

        buffer.append(">");
        if (escape) {
            value = Html.escapeHtml(value);
        }

        buffer.append(value);
        if (block != null) {
            // Write line feed and descend further into the hierarchy.
            buffer.append('\n');
            depth++;
            block.invoke(this);
            // Restore the previous depth and write the closing element.
            depth--;
            buffer.append(StringsKt.repeat("\t", depth));
        }

        buffer.append("</" + name + ">");
        buffer.append('\n');
    }
}
