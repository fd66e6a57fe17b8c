/*
 * Supplies primary keys as ULID strings from the sulky ULID library.
 */
package com.garlalin.framework.jdbc.keygen.ulid;

import com.garlalin.framework.jdbc.keygen.KeyGenerator;

import de.huxhorn.sulky.ulid.ULID;

/**
 * @apiNote ULID主键生成器
 */
public class ULIDKeyGenerator implements KeyGenerator {

    /**
     * Each generator instance keeps its own ULID.
     */
    private ULID ulid = new ULID();

    @Override
    public Object generateId() {
        return ulid.nextULID();
    }
}
