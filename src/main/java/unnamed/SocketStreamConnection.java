/*
 * Wraps two streams and the socket they came from as a StreamConnection. Every open call hands
 * back the same input and output objects, and the data-stream variants return null, so callers
 * must use the plain streams. close shuts the input, then the output, then the socket.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

/*
 * An upload connection over its own socket.
 */
final class SocketStreamConnection implements StreamConnection
{
    private final OutputStream output;
    private final InputStream input;
    private final SocketConnection socket;

    SocketStreamConnection(SocketLink parent, OutputStream output, InputStream input, SocketConnection socket)
    {
        this.output = output;
        this.input = input;
        this.socket = socket;
    }

    public void close() throws IOException
    {
        try
        {
            input.close();
            output.close();
        }
        finally
        {
            // Placed in finally so the socket closes even when a stream close throws.
            socket.close();
        }
    }

    public OutputStream openOutputStream()
    {
        return output;
    }

    public InputStream openInputStream()
    {
        return input;
    }

    public DataOutputStream openDataOutputStream()
    {
        return null;
    }

    public DataInputStream openDataInputStream()
    {
        return null;
    }
}
