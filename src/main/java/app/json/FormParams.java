package app.json;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class FormParams {

	public FormParams() {}


	/**
	 * Creates the list with one key/value pair; the value is stored in its string form.
	 */
	public FormParams(String key, Object value) {
		// A null value is stored as the text "null", since String.valueOf is used.
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}


	public List<NameValuePair> params = new ArrayList<NameValuePair>();

}
