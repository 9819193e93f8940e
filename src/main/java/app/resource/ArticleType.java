package app.resource;

/**
 * Type of an article.
 */
public enum ArticleType {

	/** Article type 4. */
	IV,

	/** Article type 6. */
	JOB,

	/** Any other or no article type. */
	NONE;

}
