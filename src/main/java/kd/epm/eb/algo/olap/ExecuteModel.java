/*
 * Integer codes for the two execution modes, CLASSIC and STREAMWORK.
 */
package kd.epm.eb.algo.olap;

public interface ExecuteModel {
    int CLASSIC=0;
    int STREAMWORK=1;
}
