/*
 * Holds one drawing's image path, category and favorite flag, each readable and replaceable
 * through its getter and setter; null strings are stored as given.
 */
package com.obmetra.globle.tracesketch.rp.model;

public class DrawingImage {

    private String mImagePath;
    private String mCategory;
    private boolean isFavorite;

    /**
     * Leaves the image unmarked as a favorite, the same as the three-argument constructor called
     * with false.
     */
    public DrawingImage(String imagePath, String category) {
        mImagePath = imagePath;
        mCategory = category;
        isFavorite = false;
    }

    /**
     * Used when the favorite state is already known.
     */
    public DrawingImage(String imagePath, String category, boolean isFavorite) {
        mImagePath = imagePath;
        mCategory = category;
        this.isFavorite = isFavorite;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
