/*
 * Supplies primary keys as random UUID strings.
 */
package com.garlalin.framework.jdbc.keygen;

import java.util.UUID;

/**
 * @apiNote UUID主键生产器
 */
public class UUIDKeyGenerator implements KeyGenerator {

    @Override
    public Object generateId() {
        // Stripping the hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replaceAll("\\-", "");
    }
}
