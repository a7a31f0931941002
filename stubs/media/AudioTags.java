// Part of the stand-in for Android's media library (see MediaLibraryProvider): reads an audio
// file's title, artist, album, genre and duration the way the media scanner would.
package media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class AudioTags {
    public static final String UNKNOWN = "<unknown>";

    /**
     * Returns {title, artist, album, genre, duration in ms}. Tags come from a WAV file's LIST/INFO
     * chunk (INAM, IART, IPRD, IGNR) and its duration from the data size over the fmt byte rate.
     * Otherwise the title is the file name without extension, artist and album are UNKNOWN, genre
     * is null and the duration "0".
     */
    public static String[] read(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String[] tags = {dot > 0 ? name.substring(0, dot) : name, UNKNOWN, UNKNOWN, null, "0"};
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.length() < 12) {
                return tags;
            }
            in.readFully(head);
            if (!ascii(head, 0).equals("RIFF") || !ascii(head, 8).equals("WAVE")) {
                return tags;
            }
            long byteRate = 0, dataSize = -1;
            byte[] chunk = new byte[8];
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = ascii(chunk, 0);
                long size = le32(chunk, 4);
                long next = in.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ") && size >= 16) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    byteRate = le32(fmt, 8);
                } else if (id.equals("data")) {
                    dataSize = Math.min(size, in.length() - in.getFilePointer());
                } else if (id.equals("LIST") && size >= 4 && next <= in.length()) {
                    byte[] list = new byte[(int) size];
                    in.readFully(list);
                    if (ascii(list, 0).equals("INFO")) {
                        readInfo(list, tags);
                    }
                }
                in.seek(next);
            }
            if (byteRate > 0 && dataSize >= 0) {
                tags[4] = String.valueOf(dataSize * 1000 / byteRate);
            }
        } catch (IOException e) {
            // An unreadable file keeps the name-based values.
        }
        return tags;
    }

    private static void readInfo(byte[] list, String[] tags) {
        List<String> ids = Arrays.asList("INAM", "IART", "IPRD", "IGNR");
        int pos = 4;
        while (pos + 8 <= list.length) {
            String id = ascii(list, pos);
            int size = (int) Math.min(le32(list, pos + 4), list.length - pos - 8);
            String value = new String(list, pos + 8, size, StandardCharsets.UTF_8).replace("\0", "").trim();
            int index = ids.indexOf(id);
            if (index >= 0 && !value.isEmpty()) {
                tags[index] = value;
            }
            pos += 8 + size + (size & 1);
        }
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
    }
}
