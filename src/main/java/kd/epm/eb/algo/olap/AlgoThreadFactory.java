/*
 * Thread factory that names each thread "Algo-", then the optional sub-prefix and a dash, then a
 * counter.
 */
package kd.epm.eb.algo.olap;

import java.util.concurrent.ThreadFactory;

class AlgoThreadFactory implements ThreadFactory {
    private static String prefix = "Algo-";
    private static long ID = 0;
    
    private String subPrefix;
    

    public AlgoThreadFactory() {
    }


    public AlgoThreadFactory(String subPrefix) {
        this.subPrefix = subPrefix;
    }
    
    public Thread newThread(Runnable r) {
        // The counter is static, so numbering runs across all factory instances: sub-prefix "Load"
        // gives Algo-Load-0 and Algo-Load-1, and with no sub-prefix the next thread is Algo-2.
        return new Thread(r, prefix + (subPrefix == null ? "" : subPrefix + "-") + (ID++));
    }

}
