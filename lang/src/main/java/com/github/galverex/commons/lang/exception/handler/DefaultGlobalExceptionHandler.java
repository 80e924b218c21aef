/*
 * Spring controller advice that turns two kinds of validation failure into an HTTP 400 body. The
 * body holds one InvalidArgument per rejected field, wrapped by InvalidArgumentResp with a count.
 * Binding failures are read from the field errors of the binding result, and constraint violations
 * are read through Hibernate Validator's path classes to get the leaf property name. Only the
 * constraint handler logs the exception.
 */
package com.github.galverex.commons.lang.exception.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.hibernate.validator.internal.engine.path.NodeImpl;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class DefaultGlobalExceptionHandler {

	private Logger logger = LoggerFactory.getLogger(DefaultGlobalExceptionHandler.class);

	/**
	 * MethodArgumentNotValidException的处理方式不同于其它异常
	 */
	@ExceptionHandler(MethodArgumentNotValidException.class)
	@ResponseBody
	public Object methodArgumentNotValidHandler(HttpServletRequest request, HttpServletResponse response,
			MethodArgumentNotValidException exception) throws Exception {
		// Sets 400 on the response directly, whereas the other handler declares it with
		// @ResponseStatus.
		response.setStatus(HttpStatus.BAD_REQUEST.value());
		List<InvalidArgument> invalidArguments = new ArrayList<InvalidArgument>();
		// Only field-level errors are listed; object-level global errors in the binding result
		// produce no entry, so total can be 0.
		for (FieldError error : exception.getBindingResult().getFieldErrors()) {
			InvalidArgument invalidArgument = new InvalidArgument();
			invalidArgument.setErrorMessage(error.getDefaultMessage());
			invalidArgument.setField(error.getField());
			invalidArgument.setValue(error.getRejectedValue());
			invalidArguments.add(invalidArgument);
		}
		return InvalidArgumentResp.build(invalidArguments);
	}

	/**
	 * ConstraintViolationException的处理方式不同于其它异常
	 */
	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Object constraintViolationExceptionHandler(HttpServletRequest request, HttpServletResponse response,
			ConstraintViolationException exception) {
		// Entries follow the set's iteration order, which the Set contract leaves unspecified.
		Set<ConstraintViolation<?>> constraintViolations = exception.getConstraintViolations();
		List<InvalidArgument> invalidArguments = new ArrayList<InvalidArgument>();
		for (ConstraintViolation<?> constraintViolation : constraintViolations) {
			// The cast requires Hibernate Validator's own Path implementation, and any other Path
			// type throws ClassCastException.
			PathImpl pathImpl = (PathImpl) constraintViolation.getPropertyPath();
			// Only the last path node becomes the field, so a path such as register.user.email
			// reports email.
			NodeImpl nodeImpl = pathImpl.getLeafNode();
			InvalidArgument invalidArgument = new InvalidArgument();
			invalidArgument.setErrorMessage(constraintViolation.getMessage());
			invalidArgument.setField(nodeImpl.getName());
			invalidArgument.setValue(constraintViolation.getInvalidValue());
			invalidArguments.add(invalidArgument);
		}
		logger.error("ConstraintViolationException Occured.", exception);
		return InvalidArgumentResp.build(invalidArguments);
	}
}
