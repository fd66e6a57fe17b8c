/*
 * Supplies primary keys from SnowFlake's nextId.
 */
package com.garlalin.framework.jdbc.keygen.snowflake;

import com.garlalin.framework.jdbc.keygen.KeyGenerator;

/**
 * @apiNote 雪花算法生成器
 */
public class SnowFlakeGenerator implements KeyGenerator {

    /**
     * Each generator instance builds its own SnowFlake with arguments 1 and 2.
     */
    private SnowFlake snowFlake = new SnowFlake(1, 2);

    @Override
    public Object generateId() {
        return snowFlake.nextId();
    }
}
