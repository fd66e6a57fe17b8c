/*
 * Generates 64-bit ids by packing milliseconds since a fixed epoch, a datacenter id, a machine id
 * and a per-millisecond counter into one long. nextId is synchronized, so lastStamp and sequence
 * change only under the instance lock.
 */
package com.garlalin.framework.jdbc.keygen.snowflake;

/**
 * @apiNote 雪花算法: 毫秒时间戳(自固定起点) | 数据中心id | 机器id | 毫秒内序列号
 */
public class SnowFlake {

    /**
     * 起始时间戳 2020-01-01 00:00:00 UTC
     */
    private static final long START_STAMP = 1577836800000L;

    private static final long SEQUENCE_BIT = 12;
    private static final long MACHINE_BIT = 5;
    private static final long DATACENTER_BIT = 5;

    /**
     * Sets the low 12 bits: ~(-1L << 12) = 4095, so the counter wraps from 4095 back to 0.
     */
    private static final long MAX_SEQUENCE = ~(-1L << SEQUENCE_BIT);

    private static final long MACHINE_LEFT = SEQUENCE_BIT;
    private static final long DATACENTER_LEFT = SEQUENCE_BIT + MACHINE_BIT;
    /**
     * The timestamp starts at bit 22 (12 + 5 + 5), the datacenter field at bit 17 and the machine
     * field at bit 12.
     */
    private static final long TIMESTAMP_LEFT = DATACENTER_LEFT + DATACENTER_BIT;

    private final long datacenterId;
    private final long machineId;
    private long sequence = 0L;
    private long lastStamp = -1L;

    /**
     * 数据中心id与机器id各占5位, 取值0到31
     */
    public SnowFlake(long datacenterId, long machineId) {
        this.datacenterId = datacenterId;
        this.machineId = machineId;
    }

    /**
     * 产生下一个id
     */
    public synchronized long nextId() {
        long currStamp = System.currentTimeMillis();
        if (currStamp < lastStamp) {
            throw new IllegalStateException("Clock moved backwards, refusing to generate id");
        }
        if (currStamp == lastStamp) {
            // Within the same millisecond the counter goes up by one, and the 4097th id in that
            // millisecond wraps it to 0.
            sequence = (sequence + 1) & MAX_SEQUENCE;
            // 同一毫秒内序列号用完, 等到下一毫秒
            if (sequence == 0L) {
                // Spins until the clock passes lastStamp, so the new millisecond starts with
                // sequence 0.
                while (currStamp <= lastStamp) {
                    currStamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastStamp = currStamp;
        // Example: 1 ms after the epoch with datacenter 1, machine 2 and sequence 3, the id is
        // (1<<22)|(1<<17)|(2<<12)|3 = 4194304 + 131072 + 8192 + 3 = 4333571.
        return (currStamp - START_STAMP) << TIMESTAMP_LEFT
                | datacenterId << DATACENTER_LEFT
                | machineId << MACHINE_LEFT
                | sequence;
    }
}
