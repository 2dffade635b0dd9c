/*
 * Finds an image's orientation or type by asking a list of header parsers in order and taking the
 * first answer that is not the "unknown" value, which is -1 for orientation and UNKNOWN for type.
 * Each public entry point wraps its source (a stream, a byte buffer or a rewindable file
 * descriptor) in a reader callback. The shared loops in getOrientationInternal and getTypeInternal
 * then run that callback over the parsers. After every parser, the stream and descriptor callbacks
 * return the source to its start, either by resetting a marked stream or by rewinding the
 * descriptor, so each parser reads the same bytes.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Returns -1 for a null stream or when no parser recognises the data. An IOException from a
     * parser reaches the caller, but the stream is reset first.
     */
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Parsers need mark/reset, so a stream that lacks it is wrapped in a buffered stream whose
        // buffers come from the array pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // up to 5 MB may be read by the parsers before the stream is reset
        inputStream.mark(5242880);
        // Anonymous classes can capture only effectively final locals, so the reassigned parameter
        // is copied here.
        final InputStream markableInputStream = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markableInputStream, arrayPool);
                } finally {
                    // The reset runs in finally, so even after a parser throws, the stream goes
                    // back to the mark and the next parser starts at the same byte.
                    markableInputStream.reset();
                }
            }
        });
    }

    /**
     * No mark/reset here: each parser gets a new buffered stream over the descriptor, opened after
     * rewindAndGet has moved it back to the start.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder fileDescriptorProvider, final ArrayPool arrayPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream markableInputStream = null;
                try {
                    markableInputStream = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorProvider.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getOrientation(markableInputStream, arrayPool);
                } finally {
                    if (markableInputStream != null) {
                        try {
                            // A close failure is ignored so it cannot replace the parser's result
                            // or exception.
                            markableInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Rewinding again after the parser leaves the descriptor at its start for the
                    // next parser or for the caller.
                    fileDescriptorProvider.rewindAndGet();
                }
            }
        });
    }

    /**
     * Parsers are tried in list order and the loop stops at the first result other than -1. With
     * parsers [A, B], if A returns -1 and B returns 6, the result is 6 and later parsers are never
     * asked. An empty list returns -1.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader intParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = intParserCallback.getOrientation(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Same mark/reset scheme as the stream orientation lookup, except that the type parsers
     * receive only the stream and not the array pool.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // up to 5 MB may be read by the parsers before the stream is reset
        inputStream.mark(5242880);
        final InputStream markableInputStream = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markableInputStream);
                } finally {
                    markableInputStream.reset();
                }
            }
        });
    }

    /**
     * Nothing is reset between parsers here, so every parser receives the same buffer object.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder fileDescriptorProvider, final ArrayPool arrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream markableInputStream = null;
                try {
                    markableInputStream = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorProvider.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getType(markableInputStream);
                } finally {
                    if (markableInputStream != null) {
                        try {
                            markableInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileDescriptorProvider.rewindAndGet();
                }
            }
        });
    }

    /**
     * Type counterpart of getOrientationInternal, with UNKNOWN in the role of -1. An empty list or
     * a list where every parser returns UNKNOWN yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeParserCallback.getType(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Applies one parser to whatever source the caller captured. Returning -1 tells the loop to
     * move on to the next parser.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Returning UNKNOWN makes getTypeInternal try the next parser.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
