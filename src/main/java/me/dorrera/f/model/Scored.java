package me.dorrera.f.model;

/**
 * Simple interface for models with a score value.
 */
public interface Scored {

    /**
     * Returns the score value of this model.
     */
    public int getScore();
}
