/*
 * Carries engine failures, either as a message or wrapped around a cause such as an SQL or
 * reflection error.
 */
package kd.epm.eb.algo.olap;

/**
 * OLAP引擎的异常。不受检查，调用方无需声明。
 */
public class OlapException extends RuntimeException {
    private static final long serialVersionUID = -2431580921046317011L;

    public OlapException(String message) {
        super(message);
    }

    public OlapException(Throwable cause) {
        super(cause);
    }
}
