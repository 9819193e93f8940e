/*
 * Holds one message button: a type string, a TrilingualText label and a ButtonAction, all public
 * and set by the constructor; PullMessage keeps a list of these.
 */
package ch.dravitor.mobile.android.service.notification.model;

import ch.dravitor.mobile.android.service.data.model.TrilingualText;

@SuppressWarnings("unused")
public class MessageButton {

      public String type;
      public TrilingualText label;
      public ButtonAction action;

    public MessageButton(String type, TrilingualText label, ButtonAction action) {
        this.type = type;
        this.label = label;
        this.action = action;
    }

    public ButtonAction getAction() {
        return action;
    }

    public TrilingualText getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
