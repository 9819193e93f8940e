/*
 * Splits a comma-separated string and decodes each piece from hex into a byte array, two
 * characters per byte, keeping input order; an empty string yields one empty array.
 */
package app.net;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HexListParser {
    public static final HexListParser INSTANCE = new HexListParser();

    public final List<byte[]> parseHexList(String list) {
        Iterable iterable = StringsKt.split(list, new String[]{","}, false, 0);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            String hexString = (String) iterator.next();
            String data = hexString;
            int len = data.length();
            byte[] bytes = new byte[len / 2];
            int i = 0;
            while (i < len) {
                // High digit times 16 plus low digit: "a3" gives 163, stored as byte -93. An
                // odd-length piece throws on its missing last character.
                bytes[i / 2] = (byte) ((Character.digit(data.charAt(i), 16) << 4) + Character.digit(data.charAt(i + 1), 16));
                i += 2;
            }
            arrayList.add(bytes);
        }
        return arrayList;
    }
}
