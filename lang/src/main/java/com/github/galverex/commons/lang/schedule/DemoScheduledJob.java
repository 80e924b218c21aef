/*
 * Sample ScheduledJob whose work() prints the current time, in the default yyyy-MM-dd HH:mm:ss
 * pattern, to standard output.
 */
package com.github.galverex.commons.lang.schedule;

import com.github.galverex.commons.lang.util.TimeUtil;

/**
 * 
 * 定时任务demo
 * 
 * 
 */
public class DemoScheduledJob extends ScheduledJob {

    @Override
    public void work() {
        //取得当前系统时间
        System.out.println(TimeUtil.getCurrentDateStr());
    }
}
