package kd.epm.eb.algo.olap;

import java.io.Serializable;

/**
 * Holds whatever the caller records about a result that went past a limit.
 */
public class ResultOverflowInfo implements Serializable {
    /**
     * Has no fields of its own; only the uid is fixed for serialization.
     */
    private static final long serialVersionUID = 2390456312978826137L;
}
