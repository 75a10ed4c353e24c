/*
 * Kinds of canvas objects, used to pick tracks out in hit tests.
 */
package drawables;

public enum Type {CLIP, TRACK, TIMESELECTOR}
