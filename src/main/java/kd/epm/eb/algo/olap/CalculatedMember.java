/*
 * A member computed from a formula, carrying the solve order, format string and cache type used to
 * evaluate it.
 */
package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.mdx.CacheType;
import kd.epm.eb.algo.olap.mdx.Formula;

public interface CalculatedMember extends Member {
    Formula getFormula();
    int getSolveOrder();
    String getFormatString();
    CacheType getCacheType();
    void setOrdinal2(double ordinal);
    double getOrdinal2();
}
