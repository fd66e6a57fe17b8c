/*
 * Draws 20000 ids from each key generator. Every id must be new: UUIDs are 32 lower-case hex
 * digits, ULIDs are 26 characters of the Crockford base-32 alphabet without I, L, O and U, and
 * snowflake ids are strictly increasing longs.
 */
package com.garlalin.framework.jdbc.keygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlalin.framework.jdbc.keygen.snowflake.SnowFlakeGenerator;
import com.garlalin.framework.jdbc.keygen.snowflake.SnowflakeUtil;
import com.garlalin.framework.jdbc.keygen.ulid.ULIDKeyGenerator;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.Test;

public class KeyGeneratorTest {

    private static Set<Object> distinct(Supplier<Object> ids) {
        Set<Object> seen = new HashSet<>();
        for (int i = 0; i < 20000; i++) {
            // Set.add returns false on a repeat, which fails the check.
            assertTrue(seen.add(ids.get()));
        }
        return seen;
    }

    private static void assertIncreasing(Supplier<Object> ids) {
        // Starting at -1 lets a first id of 0 pass.
        long last = -1;
        for (int i = 0; i < 20000; i++) {
            long id = (Long) ids.get();
            assertTrue(id > last);
            last = id;
        }
    }

    @Test
    public void everyGeneratorGivesDistinctIdsOfItsForm() {
        for (Object id : distinct(new UUIDKeyGenerator()::generateId)) {
            assertTrue(id.toString().matches("[0-9a-f]{32}"));
        }
        for (Object id : distinct(new ULIDKeyGenerator()::generateId)) {
            assertTrue(id.toString().matches("[0-9A-HJKMNP-TV-Z]{26}"));
        }
        assertEquals(20000, distinct(new SnowFlakeGenerator()::generateId).size());
        assertIncreasing(new SnowFlakeGenerator()::generateId);
        assertIncreasing(SnowflakeUtil::getId);
        // datacenter 1 and machine 2 sit above the 12 sequence bits
        long id = (Long) SnowflakeUtil.getId();
        // Shifting by 12 drops the sequence and & 31 keeps five bits, so bits 12 to 16 hold the
        // machine and bits 17 to 21 the datacenter.
        assertEquals(1, (id >> 17) & 31);
        assertEquals(2, (id >> 12) & 31);
    }
}
