/*
 * Checks that ByteArrayPart collects appended bytes and reports their length and hex text. It also
 * checks that MultiPartInputStream chains the parts' streams in the order added, including an
 * empty one, giving the same body whether read in blocks or one byte at a time.
 */
package m.framework.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MultiPartTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void partsReadBackAsOneBody() throws Throwable {
        ByteArrayPart head = new ByteArrayPart().append(bytes("--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n"));
        ByteArrayPart empty = new ByteArrayPart();
        ByteArrayPart data = new ByteArrayPart().append(bytes("数据")).append(new byte[] {0, (byte) 0xff});
        ByteArrayPart tail = new ByteArrayPart().append(bytes("\r\n--b--\r\n"));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(bytes("--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n数据"));
        expected.write(new byte[] {0, (byte) 0xff});
        expected.write(bytes("\r\n--b--\r\n"));

        // 数据 is 6 UTF-8 bytes, and with the two raw bytes the part holds 8. toString gives them as
        // lowercase hex.
        assertEquals(8, data.length());
        assertEquals("e695b0e68dae00ff", data.toString());
        assertEquals(0, empty.length());

        // read in blocks
        assertArrayEquals(expected.toByteArray(), body(head, empty, data, tail).readAllBytes());
        // read byte by byte
        InputStream in = body(head, empty, data, tail);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // read returns 0xff as 255 and only -1 at the end, so the byte 0xff does not end the loop.
        for (int b; (b = in.read()) >= 0; ) {
            got.write(b);
        }
        assertArrayEquals(expected.toByteArray(), got.toByteArray());
    }

    /**
     * Adds each part's stream in argument order, so the body is their concatenation.
     */
    private static InputStream body(HTTPPart... parts) throws Throwable {
        MultiPartInputStream in = new MultiPartInputStream();
        for (HTTPPart p : parts) {
            in.addInputStream(p.getInputStream());
        }
        return in;
    }
}
