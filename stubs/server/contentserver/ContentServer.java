package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app maker's content server, which cannot be had here. A small HTTP server on
 * 127.0.0.1 that the app reaches through the JVM's proxy setting (http.proxyHost/http.proxyPort),
 * so the app keeps its own hidden addresses. A proxied request carries the absolute URL; the server
 * routes by what the URL's path ends with and builds every answer from its folder when asked:
 * <pre>
 * folder/color/&lt;category&gt;/*.png    colour categories: getallcolorcategory.aspx lists them
 *                                    (CategoryId is the 1-based place in name order),
 *                                    imagebycolorcategoryid.aspx?cid=N lists the images of one
 * folder/black/&lt;category&gt;/*.png    black categories: getallcategory.aspx, imagebycategoryid.aspx?cid=N
 * folder/tattoos/&lt;category&gt;/0.png, 1.png, ...
 *                                    the tattoo list (any path ending in .xml), one cat each; its
 *                                    tattooimage link has "hamojha" where the app puts the index
 * folder/backgrounds/bgs/*.png, folder/backgrounds/frames/*.png
 *                                    a path ending in &lt;name&gt;.zip answers a zip of them as
 *                                    &lt;name&gt;/bgs/ and &lt;name&gt;/frames/ (name: the file name up to its
 *                                    first dot), unless the folder holds a file at that path
 * any other path                     the file at that path under the folder (the linked images)
 * </pre>
 * Links in the answers are absolute on http://content.server/, so they come back through the proxy.
 * stubs/server/sample is such a folder, of plain placeholder images.
 */
public class ContentServer {
    private final HttpServer server;
    private final File folder;

    private ContentServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the folder on an ephemeral port and points the JVM's HTTP proxy at it. */
    public static ContentServer start(File folder) throws IOException {
        ContentServer contentServer = new ContentServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.server.getAddress().getPort()));
        return contentServer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        String type = "text/xml; charset=utf-8";
        if (path.endsWith("getallcolorcategory.aspx")) {
            body = categoryList("color");
        } else if (path.endsWith("getallcategory.aspx")) {
            body = categoryList("black");
        } else if (path.endsWith("imagebycolorcategoryid.aspx")) {
            body = categoryImages("color", query);
        } else if (path.endsWith("imagebycategoryid.aspx")) {
            body = categoryImages("black", query);
        } else if (path.endsWith(".xml")) {
            body = tattooList();
        } else {
            File file = new File(folder, path);
            type = "application/octet-stream";
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".zip")) {
                body = archive(file.getName().substring(0, file.getName().indexOf(".")));
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Sub-folders of folder/kind in name order, so a category's id is its place plus one. */
    private List<File> categories(String kind) {
        return list(new File(folder, kind), true);
    }

    private static List<File> list(File dir, boolean folders) {
        List<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                if (folders ? file.isDirectory() : file.getName().endsWith(".png")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private byte[] categoryList(String kind) {
        StringBuilder xml = new StringBuilder("<CategoryList>");
        List<File> categories = categories(kind);
        for (int i = 0; i < categories.size(); i++) {
            List<File> images = list(categories.get(i), false);
            xml.append("<Category><CategoryId>").append(i + 1).append("</CategoryId><CategoryName>")
                    .append(categories.get(i).getName()).append("</CategoryName><Image>")
                    .append(images.isEmpty() ? "" : link(images.get(0))).append("</Image></Category>");
        }
        return xml.append("</CategoryList>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] categoryImages(String kind, String query) {
        int id = Integer.parseInt(query.replaceAll(".*cid=(\\d+).*", "$1"));
        List<File> categories = categories(kind);
        if (id < 1 || id > categories.size()) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<CategoryImage>");
        List<File> images = list(categories.get(id - 1), false);
        for (int i = 0; i < images.size(); i++) {
            String link = link(images.get(i));
            xml.append("<Image><CategoryId>").append(id).append("</CategoryId><ImageId>").append(i + 1)
                    .append("</ImageId><ImageName>").append(link).append("</ImageName><Thumbnail>")
                    .append(link).append("</Thumbnail></Image>");
        }
        return xml.append("</CategoryImage>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] tattooList() {
        StringBuilder xml = new StringBuilder("<MoreTattoos>");
        for (File category : categories("tattoos")) {
            List<File> images = list(category, false);
            xml.append("<cat><catimage>").append(images.isEmpty() ? "" : link(images.get(0)))
                    .append("</catimage><name>").append(category.getName()).append("</name><tattooimage>")
                    .append(link(new File(category, "hamojha.png"))).append("</tattooimage><tattos>")
                    .append(images.size() - 1).append("</tattos></cat>");
        }
        return xml.append("</MoreTattoos>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] archive(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            for (String part : new String[]{"bgs", "frames"}) {
                zip.putNextEntry(new ZipEntry(name + "/" + part + "/"));
                for (File image : list(new File(folder, "backgrounds/" + part), false)) {
                    zip.putNextEntry(new ZipEntry(name + "/" + part + "/" + image.getName()));
                    zip.write(Files.readAllBytes(image.toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The absolute http link to a file under the folder. */
    private String link(File file) {
        String path = folder.toURI().relativize(file.toURI()).getPath();
        try {
            return new URI("http", "content.server", "/" + path, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
