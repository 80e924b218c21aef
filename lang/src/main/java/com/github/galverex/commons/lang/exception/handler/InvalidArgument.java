/*
 * Lombok-generated bean for one rejected input: the validation message, the field or property
 * name, and the value that failed.
 */
package com.github.galverex.commons.lang.exception.handler;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class InvalidArgument {

    private String errorMessage;

    private String field;

    private Object value;
}
