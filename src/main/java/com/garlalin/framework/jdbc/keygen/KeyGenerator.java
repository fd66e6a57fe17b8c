package com.garlalin.framework.jdbc.keygen;

/**
 * @apiNote 主键生产器
 */
public interface KeyGenerator{

    /**
     * @apiNote 生成主键Id
     * @return  主键Id
     */
    Object generateId();
}
