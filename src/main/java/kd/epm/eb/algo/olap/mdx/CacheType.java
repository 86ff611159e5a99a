package kd.epm.eb.algo.olap.mdx;

/**
 * How a calculated member's results are cached. No kind is defined here; callers pass null.
 */
public enum CacheType {
}
