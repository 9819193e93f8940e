/*
 * TorraBexLogic variant carrying the article service whose cache computeStates reads when checking
 * renewals.
 */
package app.torrabex;

import app.resource.ArticleService;

public class ArticleTorraBexLogic extends TorraBexLogic {
    public ArticleService articleSource;

    public ArticleTorraBexLogic(ArticleService articleSource) {
        this.articleSource = articleSource;
    }
}
