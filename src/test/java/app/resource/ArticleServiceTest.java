/*
 * Checks how ArticleService turns an article JSON array into Article objects, above all how the
 * numeric articleType maps to ArticleType.
 */
package app.resource;

import static org.junit.Assert.assertEquals;

import ch.dravitor.mobile.android.service.data.model.Article;

import java.util.List;

import org.junit.Test;

public class ArticleServiceTest {

    @Test
    public void onlyArticleTypesFourAndSixHaveTheirOwnType() {
        // No transport or executor is needed, because parse only reads the given JSON text.
        List<Article> articles = new ArticleService("http://localhost/articles", null, null).parse("["
                + "{\"articleCode\":\"100\",\"articleType\":4},"
                + "{\"articleCode\":\"200\",\"articleType\":6},"
                + "{\"articleCode\":\"300\",\"articleType\":5},"
                + "{\"articleCode\":\"400\"}]");

        // All four entries are kept in input order. Type 4 maps to IV and type 6 to JOB, while
        // type 5 and a missing type both fall back to NONE.
        assertEquals(4, articles.size());
        assertEquals("100", articles.get(0).getArticleCode());
        assertEquals(ArticleType.IV, articles.get(0).getArticleType());
        assertEquals(ArticleType.JOB, articles.get(1).getArticleType());
        assertEquals(ArticleType.NONE, articles.get(2).getArticleType());
        assertEquals(ArticleType.NONE, articles.get(3).getArticleType());
    }
}
