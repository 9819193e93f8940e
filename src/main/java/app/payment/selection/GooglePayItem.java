/*
 * A selection row that SelectionAdapter shows with the Google Pay button layout.
 */
package app.payment.selection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GooglePayItem extends SelectionItem {

    public GooglePayItem(Function0<Unit> selectionAction) {
        super(selectionAction);
    }
}
