/*
 * Adapts work() to Runnable so subclasses can be handed to any executor or thread.
 */
package com.github.galverex.commons.lang.schedule;

/**
 * 
 * 定时轮询任务的基类。
 * 
 */
public abstract class ScheduledJob implements Runnable{

    public void run() {
        work();
    }

    /**
     * 定时循环任务的实现具体方法
     */
    public abstract void work();

}
