/*
 * Static registry that maps a definition code to its BpmDefine, filled by BpmDefineInit at startup
 * and read back by code.
 */
package com.garlalin.framework.bpm;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程定义的容器
 */
public class BpmDefineContainer {

    private static Map<String, BpmDefine> defineMap = new HashMap<>();

    /**
     * 添加流程定义
     *
     * @param bpmDefine
     */
    public static void regist(BpmDefine bpmDefine) {
        // A second definition with the same code replaces the first.
        defineMap.put(bpmDefine.getBpmDefineCode(), bpmDefine);
    }

    /**
     * 根据编码获取流程定义
     *
     * @param defineCode
     * @param <T>
     * @return
     */
    public static <T> BpmDefine<T> getDefine(String defineCode) {
        return defineMap.get(defineCode);
    }
}
