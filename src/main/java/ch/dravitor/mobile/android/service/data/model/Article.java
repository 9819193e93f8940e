/*
 * Holds an article code with its ArticleType; both fields are public and also have setters, so any
 * holder of a reference can change them after construction.
 */
package ch.dravitor.mobile.android.service.data.model;

import app.resource.ArticleType;

public class Article {

    public String articleCode;
    public ArticleType articleType;

    public Article(String articleCode, ArticleType articleType) {
        this.articleCode = articleCode;
        this.articleType = articleType;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public ArticleType getArticleType() {
        return articleType;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    public void setArticleType(ArticleType articleType) {
        this.articleType = articleType;
    }
}
