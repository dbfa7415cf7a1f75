/*
 * Mutable holder for a level's number and its completed and unlocked flags, with no tie to
 * storage. Values are passed in by callers, and changes made through the setters are not persisted
 * by this class.
 */
package com.obmetra.globle.tracesketch.rp.model;

public class Level {
    private int levelNumber;
    private boolean isCompleted;
    private boolean isUnlocked; 

    public Level(int levelNumber, boolean isCompleted, boolean isUnlocked) {
        this.levelNumber = levelNumber;
        this.isCompleted = isCompleted;
        this.isUnlocked = isUnlocked;  
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }
}
