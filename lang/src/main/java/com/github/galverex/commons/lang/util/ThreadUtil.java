/*
 * Blocking waits on executors. One shuts the pool down and waits for termination; the other polls
 * until the pool is idle and leaves it running. An interrupt during either wait is logged and
 * rethrown as MicroserviceException.
 */
package com.github.galverex.commons.lang.util;

import com.github.galverex.commons.lang.exception.MicroserviceException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {
    private static final Logger logger = LoggerFactory.getLogger(ThreadUtil.class);
    
    /**
     * Seconds per awaitTermination call in waitThreadPoolEnd.
     */
    private static final int DEFAULT_DELAY_TIME = 2;


    /**
     * 关闭线程池，并循环等待线程池的任务执行完毕。</br>
     * 使用ExecutorService参数类型来适应ExecutorService、ScheduledExecutorService。<br/>
     * @param threadPool
     */
    public static void waitThreadPoolEnd(ExecutorService threadPool) {
        // 关闭线程池
        threadPool.shutdown();

        boolean loop = true;
        do {
            try {
                // awaitTermination returns false on timeout, so the loop repeats every 2 s with no
                // overall limit. shutdown() still lets queued tasks run to completion.
                loop = !threadPool.awaitTermination(DEFAULT_DELAY_TIME, TimeUnit.SECONDS);
                logger.debug("Wait thread pool to end...");
            } catch (InterruptedException e) {
                logger.error("InterruptedException occured in threadPool.", e);
                throw new MicroserviceException("InterruptedException occured in threadPool.", e);
            }
            
        } while (loop ); // 如果线程池没有关闭则循环等待
        
    }
    
    /**
     * 等待线程池中的任务执行完毕。
     * @param executor
     */
    public static void waitTasksCompleted(ThreadPoolExecutor executor){
        boolean loop = true;
        do{
            // getActiveCount is approximate, so idle is judged by both counts being zero at a
            // single check. For example, 3 queued and 1 running means a 100 ms sleep and another
            // check.
            int queuedTasks = executor.getQueue().size();
            int activeCount = executor.getActiveCount();
            
            if(0 == queuedTasks && 0 == activeCount){
                loop = false;
            }else{
                //防止cpu空跑：
                logger.debug("Wait thread pool tasks to complete...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.error("InterruptedException occured when waiting thread pool tasks to complete.",e);
                    throw new MicroserviceException("InterruptedException occured when waiting thread pool tasks to complete.", e);
                }
            }
        }while(loop);  
    }
    
}
