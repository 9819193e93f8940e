/*
 * Base row type holding the action that SelectionAdapter runs when the row is tapped.
 */
package app.payment.selection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SelectionItem {
    public final Function0<Unit> selectionAction;

    public SelectionItem(Function0<Unit> selectionAction) {
        this.selectionAction = selectionAction;
    }
}
