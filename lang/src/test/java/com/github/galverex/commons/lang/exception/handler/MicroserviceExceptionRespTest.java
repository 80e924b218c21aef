/*
 * Checks the two ways MicroserviceExceptionResp is built, from an exception and from a message and
 * description. Each is built with the request and response it describes.
 */
package com.github.galverex.commons.lang.exception.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.galverex.commons.lang.exception.MicroserviceException;
import com.github.galverex.commons.lang.exception.ZookeeperClientException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class MicroserviceExceptionRespTest {

    @Test
    void buildsFromExceptionAndFromMessage() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/orders/7");
        request.setQueryString("verbose=1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The status is set on the response, so status and error are taken from it.
        response.setStatus(404);

        MicroserviceExceptionResp resp = MicroserviceExceptionResp.build(
                new ZookeeperClientException("node missing", new IllegalStateException()), request, response);
        // When built from an exception, both message and description are the exception's message.
        assertEquals("node missing", resp.message());
        assertEquals("node missing", resp.description());
        assertEquals(404, resp.status());
        // Built from an exception, error is the status name NOT_FOUND; built from a message, it is
        // the reason phrase Not Found.
        assertEquals("NOT_FOUND", resp.error());
        assertEquals(ZookeeperClientException.class.toString(), resp.exception());
        // The path is the full request URL without the query string verbose=1.
        assertEquals("http://localhost/orders/7", resp.path());

        resp = MicroserviceExceptionResp.build("failed", "why it failed", request, response);
        assertEquals("failed", resp.message());
        assertEquals("why it failed", resp.description());
        assertEquals("Not Found", resp.error());
        // The message form reports MicroserviceException as the exception class.
        assertEquals(MicroserviceException.class.toString(), resp.exception());
    }
}
