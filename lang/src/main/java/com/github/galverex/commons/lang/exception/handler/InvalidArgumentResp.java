/*
 * Response body pairing the invalid-argument list with its size. Build sets total from the list,
 * so an empty list gives 0 and a null list throws NullPointerException.
 */
package com.github.galverex.commons.lang.exception.handler;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class InvalidArgumentResp {

    private List<InvalidArgument> invalidArguments;

    private int total;

    public static InvalidArgumentResp build(List<InvalidArgument> invalidArguments) {
        return new InvalidArgumentResp(invalidArguments, invalidArguments.size());
    }
}
