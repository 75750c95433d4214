/*
 * Presents an HTTP request body as a StreamConnection. Callers write to the shared output stream,
 * and the response can be read only after a closing record has been sent. Each record written here
 * is one marker byte followed by four zero bytes. openInputStream sends 254 and closes the output
 * before it opens the HTTP input. close sends 255 and then 254.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

final class HttpStreamConnection implements StreamConnection
{
    private final OutputStream output;
    private final HttpConnection connection;

    HttpStreamConnection(PollConnection parent, OutputStream output, HttpConnection connection)
    {
        this.output = output;
        this.connection = connection;
    }

    public void close() throws IOException
    {
        // Locks the output stream so these records cannot interleave with other writes that lock
        // it too.
        synchronized(output)
        {
            try
            {
                output.write(255);
                output.write(0);
                output.write(0);
                output.write(0);
                output.write(0);
                output.write(254);
                output.write(0);
                output.write(0);
                output.write(0);
                output.write(0);
                // Write failures are swallowed, so the HTTP connection below is still closed.
                output.close();
            }
            catch(Exception e)
            {
            }
            connection.close();
        }
    }

    public OutputStream openOutputStream()
    {
        return output;
    }

    public InputStream openInputStream() throws IOException
    {
        synchronized(output)
        {
            output.write(254);
            output.write(0);
            output.write(0);
            output.write(0);
            output.write(0);
            output.close();
        }
        return connection.openInputStream();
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
