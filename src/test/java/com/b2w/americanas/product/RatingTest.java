/*
 * Walks a product's reviews: the count on the product card, the rating screen's header, default
 * sort and first review, the next page loaded through the scroll listener, and one review's
 * comments screen. A second test opens the rating screen directly for a product without reviews
 * and expects the empty text. row builds one adapter row and returns its texts; ProductRulesTest
 * uses it too.
 */
package com.b2w.americanas.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.b2w.droidwork.activity.ProductRatingActivity;
import com.b2w.droidwork.activity.RatingCommentsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the rating snippet opens the reviews the stand-in holds; a review opens its comments. */
public class RatingTest extends ProductHost {

    @Test
    public void snippetOpensReviewsPagesAndAReviewsComments() {
        Activity page = productPage("1003");
        // Read straight by view id on the product page, before the list is opened.
        assertEquals("22 avaliações", ((TextView) page.findViewById(com.b2w.americanas.R.id.card_product_num_reviews)).getText().toString());
        tap(page, "rating_product_card_view");
        Activity ratings = next(page);
        assertTrue(ratings instanceof ProductRatingActivity);
        List<String> header = shown(ratings);
        assertTrue(header.contains("22 avaliações"));
        assertTrue(header.contains("Avaliações mais úteis"));
        ListView list = find(ratings.getWindow().getDecorView(), ListView.class);
        assertEquals("Sensacional", row(list, 1).get(0));

        // the end of the first page of 20 loads the last 2 (the list may reach it by itself)
        int count = list.getAdapter().getCount();
        // Calls the listener directly with the last three of count items visible, so the final
        // item counts as visible and the next page is requested.
        shadowOf(list).getOnScrollListener().onScroll(list, count - 3, 3, count);
        idle();
        // 23 adapter entries for 22 reviews, with the first review at position 1, so the adapter
        // holds one entry more than the reviews.
        assertEquals(23, list.getAdapter().getCount());

        // Position 15 is built through the adapter rather than by scrolling the list to it.
        View perfect = list.getAdapter().getView(15, null, list);
        assertEquals("Perfeito", texts(perfect).get(0));
        find(perfect, "2 comentários").performClick();
        Activity comments = next(ratings);
        assertTrue(comments instanceof RatingCommentsActivity);
        ListView commentList = find(comments.getWindow().getDecorView(), ListView.class);
        assertTrue(shown(comments).contains("Melhor compra do ano."));
        // The reply text must be among the texts of row 2 of the comments list.
        assertTrue(row(commentList, 2).contains("Obrigado pela avaliação!"));
    }

    @Test
    public void productWithoutReviewsShowsTheEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductRatingActivity.class);
        // Launched straight with the productId extra, without passing through the product page.
        Activity ratings = launch(intent.putExtra("productId", "1004"));
        assertTrue(shown(ratings).contains("Este produto ainda não foi avaliado"));
    }

    /**
     * Builds the row with no view to reuse, so it shows only the adapter's data for that position.
     */
    static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }
}
