/*
 * A static gate shared by every caller in the JVM keeps source extractions from running far ahead
 * of destination ones. tryExtractSource waits on the shared condition while the counter exceeds
 * one and then increments it. tryExtractDest decrements the counter and wakes all waiters.
 */
package com.norrolix.dts.plugin.support.task.compare;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExtractLock {
    public volatile static int pendingTaskCount = 0;
    protected static Lock lock = new ReentrantLock();
    protected static Condition startExtractSourceCondition = lock.newCondition();

    public static void tryExtractSource() {
    	lock.lock();
      	try {
      		// waits while more than one task is pending
      		while(pendingTaskCount > 1){
        		startExtractSourceCondition.await();
	        }
      		pendingTaskCount++;
      	}catch(InterruptedException ie){
      		// If the wait is interrupted, it keeps waiting without interruption, still increments
      		// the counter, and then restores the interrupt flag for the caller.
      		ie.printStackTrace();
      		while(pendingTaskCount > 1){
      			startExtractSourceCondition.awaitUninterruptibly();
      		}
      		pendingTaskCount++;
      		Thread.currentThread().interrupt();
      	} finally {
        	lock.unlock();
      	}
    }
    
    public static void tryExtractDest() {
    	lock.lock();
      	try {
      		pendingTaskCount--;
      		startExtractSourceCondition.signalAll();
      	} finally {
        	lock.unlock();
      	}
    }
    
    public static void reset(){
    	// Writes the counter without taking the lock and wakes no waiters.
    	pendingTaskCount = 0;
    }
}
