package ch.dravitor.mobile.android.service.data.model;

/**
 * One text in English, German and French; any of the three may be null. Notification texts are
 * read into it by Gson under the field names en, de and fr.
 */
public class TrilingualText {

    public String en;
    public String de;
    public String fr;

    public TrilingualText(String en, String de, String fr) {
        this.en = en;
        this.de = de;
        this.fr = fr;
    }

    public String getEn() {
        return en;
    }

    public String getDe() {
        return de;
    }

    public String getFr() {
        return fr;
    }

    /**
     * Whether the given text equals the text in one of the three languages; case counts.
     */
    public boolean equalsInAnyLanguage(String text) {
        return text != null && (text.equals(en) || text.equals(de) || text.equals(fr));
    }
}
