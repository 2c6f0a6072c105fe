package com.norrolix.dts.core.mutithread;

import java.util.concurrent.BlockingQueue;

/**
 * The taking side of a {@link Producer} run. Producer.run starts one thread per consumer, each
 * calling consume with its thread number and the shared queue; consume should return once it
 * takes the producer's end marker.
 */
public abstract class Consumer<T> {

  public abstract void consume(int no, BlockingQueue<T> buf) throws Throwable;

  /**
   * Prefix of the consumer thread names ("consumer-THREAD_0", ...).
   */
  public String getDesc() {
    return "consumer";
  }

}
