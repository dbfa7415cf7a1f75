/*
 * Checks FavoritesManager as a set of asset paths. The manager yields DrawingImage objects, each
 * marked favourite and given the folder before the slash as its category.
 */
package com.obmetra.globle.tracesketch.rp.utils;

import static com.obmetra.globle.tracesketch.rp.TestSupport.app;
import static org.junit.Assert.*;

import com.obmetra.globle.tracesketch.rp.model.DrawingImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The favourites the three list screens share: a set of asset paths, kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    @Test
    public void keepsASetOfPathsWithTheirCategories() {
        FavoritesManager favourites = FavoritesManager.getInstance(app());
        // Cleared first so counts start from zero, whatever the instance already held.
        favourites.clearAllFavorites();
        favourites.addFavorite("Animal/1.png");
        favourites.addFavorite("Animal/1.png");
        favourites.addFavorite("loose.png");
        // Adding Animal/1.png twice stores it once, so three adds give a count of 2.
        assertEquals(2, favourites.getFavoritesCount());
        // Clearing the returned paths must leave the stored set intact.
        favourites.getFavoritePaths().clear();
        assertTrue(favourites.isFavorite("Animal/1.png"));

        List<DrawingImage> images = favourites.getFavoriteImages();
        assertEquals(2, images.size());
        for (DrawingImage image : images) {
            assertTrue(image.isFavorite());
            // Animal/1.png gives Animal; loose.png has no slash and gives an empty category.
            assertEquals(image.getImagePath().equals("loose.png") ? "" : "Animal", image.getCategory());
        }

        favourites.removeFavorite("Animal/1.png");
        // Removing a path that was never added must not throw or disturb the others.
        favourites.removeFavorite("Animal/9.png");
        assertFalse(favourites.isFavorite("Animal/1.png"));
        assertTrue(favourites.isFavorite("loose.png"));
        favourites.clearAllFavorites();
        assertEquals(0, favourites.getFavoriteImages().size());
    }
}
