/*
 * Gives static access to nextId of one class-wide SnowFlake, separate from SnowFlakeGenerator's.
 */
package com.garlalin.framework.jdbc.keygen.snowflake;

/**
 * @apiNote Snowflake ID 工具类
 */
public class SnowflakeUtil {

  private static SnowFlake snowFlake = new SnowFlake(1, 2);

  public static Object getId(){
    return  snowFlake.nextId();
  }

}
