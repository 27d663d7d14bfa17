/*
 * Order matters: ShadowParams picks its table row by ordinal.
 */
package shadow;

/**
 * Material elevation levels.
 */
public enum ShadowDepth {
    Depth1, Depth2, Depth3, Depth4, Depth5
}
