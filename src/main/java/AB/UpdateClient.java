/*
 * One method that returns a request to which one-value listeners can be added.
 */
package AB;

/** An in-app update client: asks for the update info and answers it to the listeners. */
public interface UpdateClient {
    UpdateInfoRequest requestInfo();
}
