package kd.epm.eb.algo.olap;

import java.io.Serializable;

/**
 * Olap 引擎配置。
 */
public class OlapConfig implements Serializable {
    private static final long serialVersionUID = -6310217339264437170L;

    /**
     * A new config runs the classic model until setExecuteModel is called.
     */
    private int executeModel = ExecuteModel.CLASSIC;

    /**
     * One of the {@link ExecuteModel} codes; CLASSIC by default.
     */
    public int getExecuteModel() {
        return executeModel;
    }

    public void setExecuteModel(int executeModel) {
        // Any int is stored as given.
        this.executeModel = executeModel;
    }
}
