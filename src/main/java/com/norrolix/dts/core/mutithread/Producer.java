/*
 * Runs a producer/consumer job over one bounded queue and reports how long it took. Subclasses
 * supply produce, which fills the queue, and getEnd, which returns the marker that tells a
 * consumer to stop. The run method starts the consumer threads and then runs the producers, either
 * in the calling thread or in their own threads. It then queues one end marker per consumer and
 * waits for all consumers to finish. The first failure seen on each side is kept in a shared field
 * and rethrown once the work ends, producer failures before consumer ones.
 */
package com.norrolix.dts.core.mutithread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

public abstract class Producer<T> {
  /**
   * Volatile because the inner thread classes read it when they start, and run replaces it with a
   * fresh queue on every call.
   */
  protected volatile BlockingQueue<T> buf;

  private volatile Throwable consumerException;
  private volatile Throwable producerException;
  /**
   * Elapsed milliseconds of the last run that finished normally; getTime returns 0 before any such
   * run.
   */
  private long time;

  public abstract void produce(int no, BlockingQueue<T> buf)
      throws Exception;

  public String getDesc() {
    return "producer";
  }

  /**
   * Must return a value the consumer recognizes as the stop signal; run queues one per consumer
   * thread.
   */
  public abstract T getEnd();

  public void run(Consumer<T> consumer, int consumerCount)
      throws Exception {
    run(consumer, 1, consumerCount);
  }

  public void run(Consumer<T> consumer, int producerCount, int consumerCount)
      throws Exception {
    long start = System.currentTimeMillis();
    consumerException = null;
    producerException = null;
    // Capacity is one more than the consumer count, so with 1 consumer at most 2 items wait and
    // producers block on put until consumers take.
    buf = new ArrayBlockingQueue<T>(consumerCount + 1);
    CountDownLatch consumerlatch = new CountDownLatch(consumerCount);
    for (int i = 0; i < consumerCount; i++) {
      new ConsumerThread(consumer, i, consumerlatch).start();
    }
    try {
      // With exactly one producer, produce runs in the calling thread; otherwise each producer
      // gets its own thread, numbered from 0.
      if (producerCount != 1) {
        CountDownLatch producerlatch = new CountDownLatch(producerCount);
        for (int i = 0; i < producerCount; i++) {
          new ProducerThread(this, i, producerlatch).start();
        }
        producerlatch.await();
      } else {
        produce(0, buf);
      }
    } finally {
      for (int i = 0; i < consumerCount; i++) {
        buf.put(getEnd());
      }
    }
    consumerlatch.await();
    time = System.currentTimeMillis() - start;
    // Producer failures are rethrown ahead of consumer failures, so when both sides fail only the
    // producer's throwable reaches the caller.
    if (producerException != null) {
      rethrow(producerException);
    }
    if (consumerException != null) {
      rethrow(consumerException);
    }
  }

  /**
   * Exceptions and Errors are thrown as they are; any other Throwable is wrapped in a new
   * Exception.
   */
  private static void rethrow(Throwable e) throws Exception {
    if (e instanceof Exception) {
      throw (Exception) e;
    }
    if (e instanceof Error) {
      throw (Error) e;
    }
    throw new Exception(e);
  }

  public long getTime() {
    return this.time;
  }

  class ConsumerThread extends Thread {
    private int thread;
    Consumer<T> consumer;
    CountDownLatch latch;

    public ConsumerThread(Consumer<T> consumer, int thread, CountDownLatch latch) {
      this.consumer = consumer;
      this.thread = thread;
      this.latch = latch;
    }

    public void run() {
      // Names the thread after the description, for example a consumer describing itself as
      // "consumer" with index 2 becomes "consumer-THREAD_2".
      setName(new StringBuilder().append(consumer.getDesc()).append("-THREAD_").append(thread)
          .toString());
      try {
        consumer.consume(thread, buf);
      } catch (Throwable e) {
        // Keeps a throwable that is already recorded rather than overwriting it; the thread then
        // ends.
        if (consumerException == null) {
          consumerException = e;
        }
        // do nothing,just remove this thread
      } finally {
        // Counting down in finally lets run stop waiting even when consume fails.
        latch.countDown();
      }
    }
  }

  class ProducerThread extends Thread {
    private int thread;
    Producer<T> producer;
    CountDownLatch latch;

    public ProducerThread(Producer<T> producer, int thread, CountDownLatch latch) {
      this.producer = producer;
      this.thread = thread;
      this.latch = latch;
    }

    public void run() {
      setName(new StringBuilder().append(producer.getDesc()).append("-THREAD_").append(thread)
          .toString());
      try {
        producer.produce(thread, buf);
      } catch (Throwable e) {
        if (producerException == null) {
          producerException = e;
        }
        // do nothing,just remove this thread
      } finally {
        latch.countDown();
      }
    }
  }

  /**
   * Demo: one producer in the calling thread, one consumer, and an empty list as the end marker.
   */
  public static void main(String[] args) {
    final Producer<List<String>> producer = new Producer<List<String>>() {
      @Override
      public void produce(int no, BlockingQueue<List<String>> buf) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 1000000; i++) {
          String str = new StringBuilder().append("aa").append(i).toString();
          list.add(str);
          System.out.println(
              new StringBuilder().append(Thread.currentThread().getName()).append(" produce:")
                  .append(str).toString());
          // Sends batches of 10 strings. 1,000,000 items make exactly 100,000 full batches, so the
          // trailing put below only fires when the count is not a multiple of 10.
          if (list.size() >= 10) {
            buf.put(list);
            list = new ArrayList<String>();
          }
        }
        if (list.size() > 0) {
          buf.put(list);
        }
      }

      @Override
      public List<String> getEnd() {
        return new ArrayList<String>();
      }
    };


    Consumer<List<String>> consumer = new Consumer<List<String>>() {
      @Override
      public void consume(int no, BlockingQueue<List<String>> buf) throws Throwable {
        // an empty list marks the end of the data
        while (!Thread.interrupted()) {
          List<String> strs = buf.take();
          // An empty list is the end marker from getEnd, so the producer must never put an empty
          // batch.
          if (strs.size() == 0) {
            break;
          }
          for (String str : strs) {
            System.out.println(
                new StringBuilder().append(Thread.currentThread().getName()).append(" consume:")
                    .append(str).toString());
          }
        }
      }
    };
    try {
      producer.run(consumer, 1);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

}
