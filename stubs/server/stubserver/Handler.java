/*
 * One method turns a request into a reply.
 */
package stubserver;

/** Computes the reply to one request from the request and its area's state. */
public interface Handler {
    Reply handle(Request request) throws Exception;
}
