/*
 * Logs exceptions thrown by Spring async methods at error level, along with the method and its
 * arguments.
 */
package com.github.galverex.commons.lang.exception.handler;

import java.lang.reflect.Method;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;

/**
 * 异步execution不具备回滚单元，出现异常无法进行事务回滚。
 * 如果需处理与事务的关联，需自行编写AsyncUncaughtExceptionHandler或者TaskDecorator。
 */
@Slf4j
public class DefaultAsyncExceptionHandler implements AsyncUncaughtExceptionHandler {
	
	/**
	 * Spring calls this with the thrown exception, the failing method and its arguments, and the
	 * error stops here.
	 */
	@Override
	public void handleUncaughtException(Throwable ex, Method method, Object... params) {
		// With ex last and no placeholder of its own, SLF4J logs its stack trace. Arrays.toString
		// prints a null params array as "null".
		log.error("Start to handle uncaught async exception, method is [{}], params are {}.", method, Arrays.toString(params), ex);
	}
}
