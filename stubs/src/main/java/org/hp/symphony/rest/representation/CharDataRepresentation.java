// Stand-in for the REST framework's character representation: the byte streams wrapped as UTF-8 Writer/Reader.
package org.hp.symphony.rest.representation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public abstract class CharDataRepresentation<R> extends Representation<R> {

    public abstract void to(Writer writer) throws IOException;

    public abstract void from(Reader reader) throws IOException;

    @Override
    public void to(OutputStream outputStream) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        to(writer);
        writer.flush();
    }

    @Override
    public void from(InputStream inputStream) throws IOException {
        from(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }

    public R getResourceOrFail() {
        if (getResource() == null) {
            throw new IllegalStateException("Representation has no resource");
        }
        return getResource();
    }
}
