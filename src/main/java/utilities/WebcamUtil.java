/*
 * Reports whether the configured webcam path exists, and captures single frames with ffmpeg to
 * upload each one as a POST body to the TMS photo endpoint. The device path is read from
 * ConfigManager once, when the object is built.
 */
package utilities;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.json.Json;

/** The kiosk's webcam (the config's device, /dev/video0 by default): its status and photos, sent to the TMS. */
public class WebcamUtil
{
    private final String device = ConfigManager.getWebcam();

    public void reportWebcamStatus()
    {
        // Presence only means the path exists; the device is not opened.
        boolean present = new File(device).exists();
        new ServerConnection().submitRequest(Json.createObjectBuilder()
                .add("Machine ID", String.valueOf(FileHandler.getCurrentSession().getMachineId()))
                .add("Webcam", present).build(), "webcam");
    }

    /** Grabs one frame with ffmpeg and posts it to the TMS under the photo id. */
    public void takeAndUploadPhoto(boolean keepLocalCopy, String id)
    {
        File photo = new File(FileHandler.KIOSK_HOME, "photo-" + id + ".jpg");
        // Example: a device node such as /dev/video0 is read with the v4l2 input, while any other
        // path, such as a still image file, is read with image2.
        String format = device.startsWith("/dev/") ? "v4l2" : "image2";
        // If the capture fails, runCommand has already logged the output, and nothing is uploaded
        // or deleted.
        if (!FileHandler.runCommand("ffmpeg", "-y", "-loglevel", "error", "-f", format, "-i", device, "-frames:v", "1", photo.getPath()))
            return;
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create(new ServerConnection().getBaseUrl() + "photo/" + id))
                    .POST(HttpRequest.BodyPublishers.ofFile(photo.toPath())).build();
            // The response is discarded, so only thrown exceptions reach the log.
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
            MultiLogger.log(MultiLoggerLevel.INFO, "Photo " + id + " uploaded");
        }
        catch (Exception e)
        {
            MultiLogger.logException(MultiLoggerLevel.EXCEPTION, "Photo upload failed", e);
        }
        finally
        {
            // This runs after both success and failure, so a photo that is not kept is removed
            // either way.
            if (!keepLocalCopy)
                photo.delete();
        }
    }
}
