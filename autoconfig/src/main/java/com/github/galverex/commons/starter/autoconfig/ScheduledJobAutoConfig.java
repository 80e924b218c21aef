/*
 * When schedule.enabled is true, builds a scheduled thread pool and lets Spring's scheduling
 * infrastructure run ScheduledJob beans on it under cron triggers. The pool bean method stores the
 * executor in a field that configureTasks later hands to the registrar, so that bean must be
 * created before tasks are configured. configureTasks walks every ScheduledJob bean and registers
 * only those switched on by their own property, each with a cron taken from a per-job property or
 * the shared default.
 */
package com.github.galverex.commons.starter.autoconfig;

import com.github.galverex.commons.lang.schedule.ScheduledJob;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

/**
 * ScheduledJobAutoConfig
 *
 */
@Configuration
@EnableScheduling
@ConditionalOnExpression("${schedule.enabled:false}")
public class ScheduledJobAutoConfig implements SchedulingConfigurer,ApplicationContextAware {

    /**
     * Set through ApplicationContextAware before configureTasks reads it to collect ScheduledJob
     * beans.
     */
    private ApplicationContext applicationContext;

    /**
     * The default fires at second 0 of every minute.
     */
    @Value("${schedule.defaultCron:0 */1 * * * ?}")
    private String defaultCron;
    @Autowired
    private Environment environment;

    /**
     * Null until scheduledExecutor runs.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Bean(value = "scheduleExecutor")
    public ScheduledExecutorService scheduledExecutor(@Value("${schedule.threadPool.corePoolSize:20}") int corePoolSize) {
        // Kept in the field so configureTasks hands this same pool to the registrar.
        this.scheduledExecutorService = Executors.newScheduledThreadPool(corePoolSize);
        return this.scheduledExecutorService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        // Jobs run on the pool exposed as scheduleExecutor, sized by
        // schedule.threadPool.corePoolSize with a default of 20 threads.
        taskRegistrar.setScheduler(scheduledExecutorService);
        // Map keys are bean names, used as the property prefix: a bean named cleanupJob reads
        // schedule.cleanupJob.enabled and schedule.cleanupJob.cron.
        Map<String, ScheduledJob> jobs = applicationContext.getBeansOfType(ScheduledJob.class);
        Iterator<Map.Entry<String, ScheduledJob>> entries = jobs.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ScheduledJob> entry = entries.next();
            String scheduledJobName = entry.getKey();
            // each job is switched on by schedule.<beanName>.enabled
            String jobEnabled = environment.getProperty("schedule." + scheduledJobName + ".enabled", "false");
            // Only a case-insensitive "true" enables a job; a missing property or values such as
            // "yes" or "1" leave it unregistered.
            if (Boolean.parseBoolean(jobEnabled)) {
                taskRegistrar.addTriggerTask(
                        entry.getValue(),
                        newCronTrigger(scheduledJobName)
                );
            }
        }
    }

    private CronTrigger newCronTrigger(String scheduledJobName) {
        // schedule.<beanName>.cron overrides defaultCron for that job. A malformed expression
        // makes the CronTrigger constructor throw.
        String cron = environment.getProperty("schedule." + scheduledJobName + ".cron", defaultCron);
        // Spring cron uses six fields with seconds first, so jobs without an override all share
        // defaultCron.
        return new CronTrigger(cron);
    }

}
