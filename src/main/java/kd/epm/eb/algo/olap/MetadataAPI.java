package kd.epm.eb.algo.olap;

import kd.epm.eb.algo.olap.mdx.UserDefineFunTable;

/**
 * 元数据接口。
 */
public interface MetadataAPI {
    /** 用户自定义函数表，注册在这里的函数可在MDX中调用。 */
    UserDefineFunTable getUdfTable();
}
