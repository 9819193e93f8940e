package app.payment.request;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads values out of the payment server's XML responses. */
public final class XmlValueReader {
    private XmlValueReader() {
    }

    /**
     * The text of the first element with this name, or null when there is none.
     *
     * @param emptyAsNull whether an empty element counts as absent
     */
    public static String readValue(String xml, String tag, boolean emptyAsNull) {
        String value = readValues(xml).get(tag);
        return emptyAsNull && value != null && value.isEmpty() ? null : value;
    }

    /** Every element without child elements, by name, with its text; the first of a name wins. */
    public static Map<String, String> readValues(String xml) {
        Map<String, String> values = new LinkedHashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT && name != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    // only an element closed right after its own start tag holds a value
                    if (parser.getName().equals(name) && !values.containsKey(name)) {
                        values.put(name, text.toString().trim());
                    }
                    name = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new ResponseParseException("The response is not well-formed XML.", e);
        }
        return values;
    }
}
