// Stand-in for the LMS server that the Android app talks to, written for tests and the start command.
// Builds the bytes the server sends: course packages (zips made at request time from the text files
// under content/), generated PNG images and the files of content/.
package lmsstub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Content {
    /** A course package and the total size of the files inside it. */
    static final class Pack {
        final byte[] zip;
        final long rawBytes;

        Pack(byte[] zip, long rawBytes) {
            this.zip = zip;
            this.rawBytes = rawBytes;
        }
    }

    private final Path dir;
    private final Map<String, Pack> packs = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    Content(Path dir) {
        this.dir = dir;
        System.setProperty("java.awt.headless", "true");
    }

    /** The bytes of a seed entry with either "file" (under content/) or "image" (a colour). */
    byte[] bytes(JsonObject entry) {
        if (entry.has("image")) {
            return image(entry.get("image").getAsString());
        }
        return read(dir.resolve(entry.get("file").getAsString()));
    }

    /**
     * The package of a content entry: a SCORM folder zipped as it is (type 1), or the single file
     * stored as "courseId.extension" (type 2), where the app opens it after unzipping.
     */
    Pack pack(JsonObject entry, long courseId) {
        String key = entry.get("id").getAsString() + "/" + courseId;
        Pack pack = packs.get(key);
        if (pack == null) {
            Map<String, byte[]> files = new TreeMap<>();
            if (entry.has("dir")) {
                Path root = dir.resolve(entry.get("dir").getAsString());
                for (Path file : walk(root)) {
                    files.put(root.relativize(file).toString().replace('\\', '/'), read(file));
                }
            } else {
                files.put(courseId + "." + entry.get("extension").getAsString(), bytes(entry));
            }
            pack = zip(files);
            packs.put(key, pack);
        }
        return pack;
    }

    /** A file of a SCORM folder for the online-play page; lms/scormAPI.js is the android copy. */
    byte[] asset(String folder, String path) {
        Path root = dir.resolve(folder).normalize();
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root)) {
            return null;
        }
        if (!Files.isRegularFile(file) && path.equals("lms/scormAPI.js")) {
            file = root.resolve("lms/android/scormAPI.js");
        }
        return Files.isRegularFile(file) ? read(file) : null;
    }

    String read(String folder, String path) {
        return new String(read(dir.resolve(folder).resolve(path)), StandardCharsets.UTF_8);
    }

    /** A square PNG in the given colour with a white disc: no fonts needed, same bytes each time. */
    byte[] image(String color) {
        byte[] png = images.get(color);
        if (png == null) {
            BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(color));
            g.fillRect(0, 0, 128, 128);
            g.setColor(Color.WHITE);
            g.fillOval(32, 32, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
            images.put(color, png);
        }
        return png;
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mimeType(String name) {
        Map<String, String> types = Map.of("html", "text/html; charset=utf-8", "js", "application/javascript; charset=utf-8",
                "xml", "application/xml", "png", "image/png", "pdf", "application/pdf", "zip", "application/zip");
        return types.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
    }

    private static Pack zip(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long raw = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<String> dirs = new ArrayList<>();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String name = file.getKey();
                for (int slash = name.indexOf('/'); slash > 0; slash = name.indexOf('/', slash + 1)) {
                    String folder = name.substring(0, slash + 1);
                    if (!dirs.contains(folder)) {
                        dirs.add(folder);
                        zip.putNextEntry(entry(folder));
                        zip.closeEntry();
                    }
                }
                zip.putNextEntry(entry(name));
                zip.write(file.getValue());
                zip.closeEntry();
                raw += file.getValue().length;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Pack(bytes.toByteArray(), raw);
    }

    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1704067200000L);
        return entry;
    }

    private static List<Path> walk(Path root) {
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
