package ch.dravitor.mobile.android.service.notification.model;

/**
 * What a message button does: its action type (for example "dismiss") and the link it opens, if
 * any.
 */
public class ButtonAction {

    public String type;
    public String link;

    public ButtonAction(String type, String link) {
        this.type = type;
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
