/*
 * Part of the stand-in API server (see ApiServer): the server with all its parts.
 */
package apistub;

import java.io.IOException;

/**
 * Starts the stand-in API server with every part it serves, and points the app at it.
 */
public final class ApiStub implements AutoCloseable {

    public final ApiServer server;
    public final Accounts accounts;

    public ApiStub() throws IOException {
        server = new ApiServer().install();
        accounts = new Accounts(server);
    }

    @Override
    public void close() {
        server.close();
    }
}
