package app.resource;

import ch.dravitor.mobile.android.service.data.model.TrilingualText;

/**
 * Class to fetch values via locale aware way from compatible entries.
 */
public class TrilingualTextResolver {

	/**
	 * Finds the {@link String} value for the given language code ("de", "fr" or "en").
	 * 
	 * @param differentialKey
	 *            Language code.
	 * @param multiLingualTuple
	 *            Compatible entries.
	 * @return The value in the given language; {@code null} if not available.
	 */
	public String pickLanguage(final String differentialKey, final TrilingualText multiLingualTuple) {

		final String english = multiLingualTuple.getEn();
		final String german = multiLingualTuple.getDe();
		final String french = multiLingualTuple.getFr();

		// Search for available language
		String resultName = null;

		// Codes are compared exactly, so "DE" or an unknown code gives null. A missing value in
		// the requested language also gives null.
		if ("de".equals(differentialKey) && german != null) {
			resultName = german;

		} else if ("fr".equals(differentialKey) && french != null) {
			resultName = french;

		} else if ("en".equals(differentialKey) && english != null) {
			resultName = english;

		}

		return resultName;
	}

	/**
	 * Takes the language criterias and tries to find respective value.
	 * 
	 * @param primaryLanguage
	 *            Language to search for if the secondary language gives no value.
	 * @param secondaryLanguage Language that is searched for first.
	 * @param multiLingualTuple
	 *            Type which supports simple multi lingual functionality.
	 * @return Tries to find value for secondary language. If not found then value for primary
	 *         language. Depending on availability english, german or french value will be taken
	 *         otherwise.
	 */
	public String resolve(final String primaryLanguage, final String secondaryLanguage, final TrilingualText multiLingualTuple) {
		// Languages are tried in this order: secondary, then primary, then English, German and
		// French. The result is null only when all three texts are null.
		String resultName = pickLanguage(secondaryLanguage, multiLingualTuple);
		// No value found for the secondary language.
		if (resultName == null) {
			resultName = pickLanguage(primaryLanguage, multiLingualTuple);
			// Choose an available language.
			if (resultName == null) {
				// This fallback ignores both requested codes. For example, with only a French
				// text, resolve("de", "en", ...) still returns the French value.
				resultName = multiLingualTuple.getEn();
				final String french = multiLingualTuple.getFr();
				final String german = multiLingualTuple.getDe();
				if (resultName == null) {
					if (german != null) {
						resultName = german;
					} else if (french != null) {
						resultName = french;
					}
				}
			}
		}

		return resultName;
	}

}
