/*
 * Converts between org.bson Documents and their binary BSON encoding using DocumentCodec. The
 * static initializer creates the single instance and publishes it through INSTANCE. encode writes
 * through a BsonBinaryWriter into an in-memory buffer, and decode reads one document from a byte
 * array. Both close their writer, buffer or reader whether the conversion succeeds or fails.
 */
package im.cryptogram.android.data.network.bson;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

public final class BsonCodec {

    /**
     * Set by the constructor during class initialization, so it is already assigned when code
     * first reaches BsonCodec.INSTANCE.
     */
    public static BsonCodec INSTANCE = null;

    static {
        new BsonCodec();
    }

    private BsonCodec() {
        INSTANCE = this;
    }

    public final byte[] encode(Document bson) {
        Intrinsics.checkParameterIsNotNull(bson, "bson");

        BasicOutputBuffer out = new BasicOutputBuffer();
        boolean outClosed = false;

        try {
            BsonBinaryWriter writer = new BsonBinaryWriter(out);
            boolean writerClosed = false;

            try {
                // For example, an empty Document encodes to 5 bytes: the int32 total length, 5,
                // followed by the terminating 0x00.
                new DocumentCodec().encode(writer, bson, EncoderContext.builder().build());
            } catch (Exception e) {
                // Close quietly so the original failure is the one that propagates
                writerClosed = true;
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
                throw e;
            } finally {
                if (!writerClosed) {
                    writer.close();
                }
            }

            // Read only after the writer has been closed, so the buffer holds the complete
            // document.
            byte[] bytes = out.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(bytes, "out.toByteArray()");
            return bytes;
        } catch (Exception e) {
            // The same pattern one level out: a failure from encoding or from closing the writer
            // closes the buffer quietly and is then rethrown.
            outClosed = true;
            try {
                out.close();
            } catch (Exception ignored) {
            }
            throw e;
        } finally {
            if (!outClosed) {
                out.close();
            }
        }
    }

    public final Document decode(byte[] bytes) {
        Intrinsics.checkParameterIsNotNull(bytes, "bytes");

        // Reads the array in place; DocumentCodec takes the leading length field and then the
        // elements up to the terminator.
        BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(bytes));
        boolean closed = false;

        try {
            Document decoded = new DocumentCodec().decode(reader, DecoderContext.builder().build());
            Intrinsics.checkExpressionValueIsNotNull(decoded, "DocumentCodec().decode(r…ontext.builder().build())");
            return decoded;
        } catch (Exception e) {
            // Close quietly so the original failure is the one that propagates
            closed = true;
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            throw e;
        } finally {
            if (!closed) {
                reader.close();
            }
        }
    }
}
