package com.obmetra.globle.tracesketch.rp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmetra.globle.tracesketch.rp.model.DrawingImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton class for managing favorite images across the application.
 * This class provides methods to add, remove, and check favorite images.
 * It uses SharedPreferences to persist favorites between app sessions.
 */
public class FavoritesManager {

    private static final String PREFS_NAME = "TraceDrawingPrefs";
    private static final String KEY_FAVORITES = "favorites";
    private static FavoritesManager instance;

    private SharedPreferences prefs;

    private FavoritesManager(Context context) {
        // Keeps the application context, so the singleton holds no reference to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get the singleton instance of FavoritesManager
     *
     * @param context Context used to reach the application context
     * @return FavoritesManager instance
     */
    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    /**
     * Add an image to favorites
     * 
     * @param imagePath Path to the image asset
     */
    public void addFavorite(String imagePath) {
        Set<String> favorites = getFavoritePaths();
        // Adding a path that is already present changes nothing, since favorites are a set.
        favorites.add(imagePath);
        saveFavorites(favorites);
    }

    /**
     * Remove an image from favorites
     * 
     * @param imagePath Path to the image asset
     */
    public void removeFavorite(String imagePath) {
        Set<String> favorites = getFavoritePaths();
        favorites.remove(imagePath);
        saveFavorites(favorites);
    }

    /**
     * Check if an image is in favorites
     * 
     * @param imagePath Path to the image asset
     * @return true if the image is in favorites, false otherwise
     */
    public boolean isFavorite(String imagePath) {
        return getFavoritePaths().contains(imagePath);
    }

    /**
     * Get all favorite image paths
     * 
     * @return Set of favorite image paths
     */
    public Set<String> getFavoritePaths() {
        // Returns a copy because the set SharedPreferences hands back must not be modified;
        // callers may change the copy freely.
        return new HashSet<>(prefs.getStringSet(KEY_FAVORITES, new HashSet<>()));
    }

    /**
     * Get all favorite images as DrawingImage objects
     * 
     * @return List of favorite DrawingImage objects
     */
    public List<DrawingImage> getFavoriteImages() {
        Set<String> favoritePaths = getFavoritePaths();
        List<DrawingImage> favorites = new ArrayList<>();

        // List order follows HashSet iteration, not the order favorites were added.
        for (String path : favoritePaths) {
            // Extract category from path if possible (assuming path format is "category/filename")
            String category = "";
            // Category is the text before the first slash, e.g. "animals/cat.png" gives "animals";
            // a path without a slash gets "".
            if (path.contains("/")) {
                category = path.substring(0, path.indexOf("/"));
            }

            // Create DrawingImage object
            DrawingImage image = new DrawingImage(path, category, true);
            favorites.add(image);
        }

        return favorites;
    }
    /**
     * Save favorites to SharedPreferences
     */
    private void saveFavorites(Set<String> favorites) {
        // Writes to disk asynchronously; later reads in this process already see the new set.
        prefs.edit().putStringSet(KEY_FAVORITES, favorites).apply();
    }
    /**
     * Clear all favorites
     */
    public void clearAllFavorites() {
        // Removes the key, so reads fall back to an empty set.
        prefs.edit().remove(KEY_FAVORITES).apply();
    }

    /**
     * Get the number of favorites
     * 
     * @return Number of favorite images
     */
    public int getFavoritesCount() {
        return getFavoritePaths().size();
    }
}
