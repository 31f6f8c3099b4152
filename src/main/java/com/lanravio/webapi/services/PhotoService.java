/*
 * Keeps media files in three folders: full-size article images, 82-pixel copies of them, and
 * identity documents. The get methods read a whole file and return it Base64-encoded through
 * read(). SaveFiles goes the other way, decoding Base64 into a JPEG file plus a thumbnail.
 * deleteAllPhotos removes a name from both image folders.
 */
package com.lanravio.webapi.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.stereotype.Service;

/**
 * Reads stored media as Base64 and stores/deletes article images and identity documents.
 */
@Service
public class PhotoService {

    /**
     * The Path fields and the String fields name the same folders. SaveFiles writes through root
     * but has Thumbnailator read from imagesPath and write to imagesPath82, so each pair must stay
     * identical or thumbnails go missing.
     */
    private final Path root = Paths.get("/home/webuser/app.site.example/Uploads");
    private final Path root82 = Paths.get("/home/webuser/app.site.example/Uploads82");
    private final Path rootIdentites = Paths.get("/home/appuser/staging.example/Identites");
    private final String imagesPath = "/home/webuser/app.site.example/Uploads";
    private final String imagesPath82 = "/home/webuser/app.site.example/Uploads82";
    /**
     * Second precision. The index i in each file name keeps the images of one call apart.
     */
    private final String dateFormat = "dd-MM-yyyy HH:mm:ss";

    /** The article's image as Base64, or null for an article without one (AddVideo). */
    public String getPhoto(String name) throws IOException {
        return name == null ? null : read(root, name);
    }

    public String getPhoto82(String name) throws IOException {
        return read(root82, name);
    }

    public List<String> getAllPhotos(String[] names) throws IOException {
        List<String> photos = new ArrayList<>();
        for (String name : names) {
            photos.add(read(root, name));
        }
        return photos;
    }

    public String getVideo(String name) throws IOException {
        return read(root, name);
    }

    public String getAudio(String name) throws IOException {
        return read(root, name);
    }

    public String getPhotoIdentite(String name) throws IOException {
        return read(rootIdentites, name);
    }

    public void deletePhotoIdentite(String name) throws IOException {
        // deleteIfExists makes a missing file a no-op rather than an error.
        Files.deleteIfExists(rootIdentites.resolve(name));
    }

    public void deleteAllPhotos(String[] names) throws IOException {
        for (String name : names) {
            // Every article image has a copy of the same name in Uploads82, so both are removed.
            // Names already absent from either folder are skipped quietly.
            Files.deleteIfExists(root.resolve(name));
            Files.deleteIfExists(root82.resolve(name));
        }
    }

    /**
     * Writes each Base64 image (optionally a "data:...;base64," URL) to Uploads with an 82x82 JPEG copy
     * in Uploads82, and returns the file names joined as "n1/n2/".
     */
    public String SaveFiles(List<String> images, Long auteurID) throws IOException {
        // One timestamp serves all the images of a call, so their names differ only by index.
        String dateString = new SimpleDateFormat(dateFormat).format(new Date());
        String filenames = "";
        for (int i = 0; i < images.size(); i++) {
            String image = images.get(i).trim();
            int comma = image.indexOf(',');
            // Strips a data URL prefix up to the first comma. A bare Base64 string, or one with no
            // comma, is decoded as it stands.
            if (image.startsWith("data:") && comma >= 0) {
                image = image.substring(comma + 1);
            }
            // For author 7, two images give article-0-7-<date>.jpeg and article-1-7-<date>.jpeg.
            // The method then returns both names, each followed by "/".
            String filename = "article-" + i + "-" + auteurID + "-" + dateString + ".jpeg";
            // The MIME decoder skips line breaks inside the text. Invalid Base64 throws
            // IllegalArgumentException, and files written for earlier images remain.
            Files.write(root.resolve(filename), Base64.getMimeDecoder().decode(image));
            try {
                // Scales the saved file to fit within 82 by 82 pixels.
                Thumbnails.of(imagesPath + "/" + filename)
                        .size(82, 82)
                        .outputQuality(1.0)
                        .outputFormat("jpeg")
                        .toFile(imagesPath82 + "/" + filename);
            } catch (IOException e) {
                // A failed thumbnail leaves the full-size file in place, and its name is still
                // returned.
                System.out.println("IMAGE NOT RESIZED TO 82 x 82");
            }
            filenames += filename + "/";
        }
        // An empty list gives an empty string.
        return filenames;
    }

    private String read(Path folder, String name) throws IOException {
        // The whole file is loaded into memory before encoding. A missing file raises an
        // IOException.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(folder.resolve(name)));
    }
}
