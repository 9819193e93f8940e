/*
 * Produces a client metadata id through one shared collector. It builds an e_2 from a builder with
 * fixed field values and hands it to d_2.b().c. It then asks d_2.b().a for a result for the given
 * context and existing id, and returns that result's b field. A thrown b_2 is logged and turned
 * into a null return, so callers must handle null.
 */
package payment.ui;

import android.content.Context;
import android.util.Log;

import kotlin._Assertions;
import kotlin.jvm.internal.Intrinsics;

import k.a.a.a.a.a_2;
import k.a.a.a.a.b_2;
import k.a.a.a.a.c_2;
import k.a.a.a.a.d_2;
import k.a.a.a.a.e_2;
import k.a.a.a.a.f_2;

public final class ClientMetadata {
    public static final ClientMetadataCollector collector = new ClientMetadataCollector();

    public static final class ClientMetadataCollector {
        /**
         * str is an existing id to reuse and may be null. Returns null when the lookup throws b_2.
         */
        public final String collectClientMetadataId(Context context, String str) {
            e_2.b_2 builder = new e_2.b_2(context);
            builder.e = a_2.LIVE;
            builder.b = false;
            builder.c = false;
            builder.a = f_2.DEFAULT.getVersion();
            e_2 settings = new e_2(builder, null);
            // The configuration call runs before the lookup on the same d_2.b() instance.
            d_2.b().c(settings);
            c_2 result;
            try {
                result = d_2.b().a(context, str, null);
            } catch (b_2 e) {
                String localizedMessage = e.getLocalizedMessage();
                // Logged under the tag "DTPL" before null is returned.
                Log.e("DTPL", localizedMessage);
                return null;
            }
            String str2 = result.b;
            // Both checks run only while Kotlin's assertions are enabled. Otherwise an empty or differing id is
            // returned as is.
            if (_Assertions.ENABLED && (str2 == null || str2.length() == 0)) {
                throw new AssertionError("Magnes setup failed, maybe the existingClientMetadataId is longer than 32 characters or is an empty string");
            }
            // A null str skips the match check, so a freshly created id is accepted without
            // comparison.
            if (_Assertions.ENABLED && !(Intrinsics.areEqual(str, str2) || str == null)) {
                throw new AssertionError("Expected created and existing clientMetadataId to match, investigate");
            }
            return str2;
        }
    }
}
