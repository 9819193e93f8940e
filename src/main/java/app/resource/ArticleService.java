/*
 * Turns the JSON array that OfflineResourceService loads into Article objects, mapping each
 * entry's numeric articleType to an ArticleType.
 */
package app.resource;

import ch.dravitor.mobile.android.service.data.model.Article;

import app.async.future.ListeningExecutorBase;
import app.net.transport.Transport;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Service to load articles and their types.
 */
public class ArticleService extends OfflineResourceService<Article> {

	/**
	 * See {@link OfflineResourceService#OfflineResourceService(String, Transport, ListeningExecutorBase)}.
	 */
	public ArticleService(final String url, final Transport client, final ListeningExecutorBase executor) {
		super(url, client, executor);
	}

	@Override
	public List<Article> parse(final String jsonString) {
		// A reply whose top level is not a JSON array fails this cast.
		final JSONArray parsedData = (JSONArray) JSONValue.parse(jsonString);

		final ArrayList<Article> articles = new ArrayList<Article>();
		// Every element must be a JSONObject entry; any other element type ends parsing with a
		// ClassCastException.
		for (final Object item : parsedData) {
			final JSONObject entry = (JSONObject) item;
			final String articleCode = (String) entry.get("articleCode");

			Integer articleType = null;
			// A missing key and a JSON null both leave the type NONE, and a non-Integer value
			// fails the cast.
			if (entry.containsKey("articleType")) {
				articleType = (Integer) entry.get("articleType");
			}

			ArticleType type = ArticleType.NONE;
			if (articleType != null) {
				// Only the codes 4 and 6 map to a type; for example, 5 stays NONE.
				if (articleType == 4) {
					type = ArticleType.IV;
				} else if (articleType == 6) {
					type = ArticleType.JOB;
				}
			}

			// articleCode is null when the entry has no such key.
			final Article article = new Article(articleCode, type);
			articles.add(article);
		}

		return articles;
	}

}
