/*
 * Creates InputTableProvider sources from either a single Input or a non-empty Input array.
 */
package kd.epm.eb.algo.olap;

import kd.bos.algo.Input;
import kd.epm.eb.algo.olap.dbsource.TableManager;
import kd.epm.eb.algo.olap.dbsource.TableProvider;
import kd.epm.eb.algo.olap.dbsource.TableProviderFactory;

public class CustomizedTableProviderFactory extends TableProviderFactory {
    public TableProvider _createTableProvider(TableManager tableManager, Object object) {
        if (object instanceof Input) {
            return new InputTableProvider(tableManager, (Input) object);
        } else if (object instanceof Input[]) {
            Input[] inputs = (Input[]) object;
            // An empty array is rejected with OlapException, which must be unchecked because this
            // method declares no throws clause.
            if (inputs.length == 0) 
                throw new OlapException("inputs is empty!");
            return new InputTableProvider(tableManager, inputs);
        }
        // Any other object, including null, yields null.
        return null;
    }
}
