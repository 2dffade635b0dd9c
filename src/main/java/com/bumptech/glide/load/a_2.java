package com.bumptech.glide.load;

import e3.x_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import v2.m_2;

import y2.b_2;

/**
 * Runs each parser in list order and returns the first result that is not the "unrecognized" value
 * (-1 or UNKNOWN), so list order sets priority.
 */
public final class a_2 {

    /**
     * Returns -1 for a null stream, an empty list, or when no parser recognizes the data. Parser
     * exceptions propagate and stop the search.
     */
    public static int a(List<ImageHeaderParser> list, InputStream inputStream, final b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // mark and reset below need mark support, so a stream without it is wrapped first.
        if (!inputStream.markSupported()) {
            inputStream = new x_2(inputStream, arrayPool);
        }
        // up to 5 MB may be read by the parsers before the stream is reset
        inputStream.mark(5242880);
        // Final copy so the anonymous callback can capture the possibly wrapped stream.
        final InputStream markableInputStream = inputStream;
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                // Reset runs in finally so the next parser starts from the marked position, even
                // if this one read partway or threw.
                try {
                    return imageHeaderParser.b(markableInputStream, arrayPool);
                } finally {
                    markableInputStream.reset();
                }
            }
        });
    }

    /**
     * Each parser gets a stream built fresh from the descriptor, so no mark or reset is used here.
     */
    public static int b(List<ImageHeaderParser> list, final m_2 fileDescriptorProvider, final b_2 arrayPool) throws IOException {
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream markableInputStream = null;
                try {
                    markableInputStream = new x_2(new FileInputStream(fileDescriptorProvider.a().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.b(markableInputStream, arrayPool);
                } finally {
                    if (markableInputStream != null) {
                        try {
                            markableInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileDescriptorProvider.a();
                }
            }
        });
    }

    /**
     * The first value other than -1 wins and later parsers are not called.
     */
    public static int c(List<ImageHeaderParser> list, f_2 intParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = intParserCallback.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Same flow as the int variant, but UNKNOWN plays the role of -1, including for a null stream.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> list, InputStream inputStream, b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new x_2(inputStream, arrayPool);
        }
        // up to 5 MB may be read by the parsers before the stream is reset
        inputStream.mark(5242880);
        final InputStream markableInputStream = inputStream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markableInputStream);
                } finally {
                    markableInputStream.reset();
                }
            }
        });
    }

    /**
     * Every parser receives the same buffer object; nothing here changes its position between
     * parsers.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.a(byteBuffer);
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, final m_2 fileDescriptorProvider, final b_2 arrayPool) throws IOException {
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream markableInputStream = null;
                try {
                    markableInputStream = new x_2(new FileInputStream(fileDescriptorProvider.a().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.c(markableInputStream);
                } finally {
                    if (markableInputStream != null) {
                        try {
                            markableInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileDescriptorProvider.a();
                }
            }
        });
    }

    /**
     * The first type other than UNKNOWN wins. An empty list yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, g_2 typeParserCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeParserCallback.a(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
